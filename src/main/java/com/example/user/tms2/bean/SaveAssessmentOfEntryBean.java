/*
 * Holds the entry spot-check save request. The caller sets the storage, car, driver and checker
 * names, the photo names, the guid and phone, and one ContentBean per ticked item; the object is
 * then written as JSON with the field names as keys. Every field starts as null, and the lists are
 * stored as given, without a copy.
 */
package com.example.user.tms2.bean;

import java.util.List;

/**
 * 入库核验保存（spotCheck/saveCheckEntry）的请求体，字段名即 JSON 键
 */
public class SaveAssessmentOfEntryBean {

    private String storageName;
    private String carName;
    private String truckDriverName;
    private String spotCheckUser;
    private List<String> photos;
    private String guid;
    private String mobile;
    /**
     * Unlike the raw content list in LoadingCheckSaveBean, this list is typed, so each element is
     * written as an object with a single checkId key.
     */
    private List<ContentBean> content;

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getTruckDriverName() {
        return truckDriverName;
    }

    public void setTruckDriverName(String truckDriverName) {
        this.truckDriverName = truckDriverName;
    }

    public String getSpotCheckUser() {
        return spotCheckUser;
    }

    public void setSpotCheckUser(String spotCheckUser) {
        this.spotCheckUser = spotCheckUser;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    //勾选的考核项
    public static class ContentBean {

        /**
         * The item id is kept as text.
         */
        private String checkId;

        public String getCheckId() {
            return checkId;
        }

        public void setCheckId(String checkId) {
            this.checkId = checkId;
        }
    }
}

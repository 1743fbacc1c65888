/*
 * Holds the fields of a no-loading request: the caller fills in the truck, carrier, storage and
 * driver details, the check content and the photo names through the setters, and the serializer
 * reads each getter to build the JSON body. Nothing has a default value, so a field left unset
 * stays null and is left out under fastjson's default settings.
 */
package com.example.user.tms2.bean;

import java.util.List;

/**
 * 不予装车（loadingCheck/noLoading）的请求体，fastjson 按 getter 写出
 */
public class LoadingCheckSaveBean {
    private String carName;
    private String carriersName;
    /**
     * A raw List, so this class does not fix the element type; whatever objects the caller adds
     * are written out as they are.
     */
    private List content;
    private String createuser;
    private String guid;
    private String id;
    private String mobile;
    /**
     * The setter keeps the list it is given without copying it, so changes made to that list later
     * still show when the body is written.
     */
    private List<String> photos;
    private String storageName;
    private String truckDriverName;
    private String truckLaneNo;

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCarriersName() {
        return carriersName;
    }

    public void setCarriersName(String carriersName) {
        this.carriersName = carriersName;
    }

    public List getContent() {
        return content;
    }

    public void setContent(List content) {
        this.content = content;
    }

    public String getCreateuser() {
        return createuser;
    }

    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public String getTruckDriverName() {
        return truckDriverName;
    }

    public void setTruckDriverName(String truckDriverName) {
        this.truckDriverName = truckDriverName;
    }

    public String getTruckLaneNo() {
        return truckLaneNo;
    }

    public void setTruckLaneNo(String truckLaneNo) {
        this.truckLaneNo = truckLaneNo;
    }
}

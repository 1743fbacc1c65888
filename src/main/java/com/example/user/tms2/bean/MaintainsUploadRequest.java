/*
 * Builds the maintenance confirmation request. The caller sets the user, phone, vin and guid, plus
 * one DataArrBean for each maintenance item with that item's photo names, and the object is then
 * serialized as the body. The lists are stored as given, and every field starts as null.
 */
package com.example.user.tms2.bean;

import java.util.List;

/**
 * cloud/confirmMaintain 的请求：在库维护信息
 */
public class MaintainsUploadRequest {

    private String guid;
    private String stockUser;
    private String stockUserCode;
    private String mobile;
    private String vin;
    /**
     * One entry per maintenance item, written out in list order.
     */
    private List<DataArrBean> dataArr;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getStockUser() {
        return stockUser;
    }

    public void setStockUser(String stockUser) {
        this.stockUser = stockUser;
    }

    public String getStockUserCode() {
        return stockUserCode;
    }

    public void setStockUserCode(String stockUserCode) {
        this.stockUserCode = stockUserCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public List<DataArrBean> getDataArr() {
        return dataArr;
    }

    public void setDataArr(List<DataArrBean> dataArr) {
        this.dataArr = dataArr;
    }

    /**
     * One maintenance item: its type text and the names of the photos taken for it.
     */
    public static class DataArrBean {
        //维护项目
        private String type;
        private List<String> photos;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<String> getPhotos() {
            return photos;
        }

        public void setPhotos(List<String> photos) {
            this.photos = photos;
        }
    }
}

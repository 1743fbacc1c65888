/*
 * Plain holder with a getter and setter for each field, which lets a setter-based JSON parser fill
 * it. flag and errorMessage carry the server's verdict, and dataList holds the matching cars. Each
 * DataListBean holds one car's details. CarInfoActivity compares isConfirm with "1" and also sets
 * it locally after a successful pickup.
 */
package com.example.user.tms2.bean;

import java.util.List;

/**
 * 铁路取车：dispatch/getQDJHDis、dispatch/selfConfirm 的返回（fastjson 按 setter 赋值）
 */
public class CarInfoBean {

    /**
     * Stays 0 when the reply has no flag, and CarInfoActivity treats 0 as a refusal.
     */
    private int flag;
    private String errorMessage;
    //与输入的VIN或后六位相符的车辆
    private List<DataListBean> dataList;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Null if the reply has no dataList.
     */
    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    public static class DataListBean {
        private String vin;
        private String carTypeName;
        private String carColor;
        private String dispatchNo;
        private String toCity;
        private String dealerName;
        /**
         * Kept as a string: "1" means confirmed, and null or any other text means not confirmed.
         */
        private String isConfirm;

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getCarTypeName() {
            return carTypeName;
        }

        public void setCarTypeName(String carTypeName) {
            this.carTypeName = carTypeName;
        }

        public String getCarColor() {
            return carColor;
        }

        public void setCarColor(String carColor) {
            this.carColor = carColor;
        }

        public String getDispatchNo() {
            return dispatchNo;
        }

        public void setDispatchNo(String dispatchNo) {
            this.dispatchNo = dispatchNo;
        }

        public String getToCity() {
            return toCity;
        }

        public void setToCity(String toCity) {
            this.toCity = toCity;
        }

        public String getDealerName() {
            return dealerName;
        }

        public void setDealerName(String dealerName) {
            this.dealerName = dealerName;
        }

        public String getIsConfirm() {
            return isConfirm;
        }

        /**
         * Also set to "1" locally after a confirmed pickup, with no new fetch.
         */
        public void setIsConfirm(String isConfirm) {
            this.isConfirm = isConfirm;
        }
    }
}

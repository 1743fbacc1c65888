/*
 * Describes one loading task: its identifiers, lane numbers, a car quantity, several integer
 * status codes and the list of VINs, each with its own isChecked code. The outer class and
 * VinsBean are Serializable with fixed serialVersionUIDs, so serialized instances stay readable
 * while the field set remains compatible.
 */
package com.example.user.tms2.bean;

import java.io.Serializable;
import java.util.List;

public class LoadingCheckBean implements Serializable {
    /**
     * Keep this value when the class changes compatibly; altering it makes data serialized under
     * the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 8081755711051178871L;

    private int id;
    private String taskNo;
    private String carName;
    private String truckLaneNo;
    private String vehicleLaneNo;
    /**
     * Stored separately from vins; nothing here keeps carQuantity equal to vins.size().
     */
    private int carQuantity;
    private int isSpotCheck;
    /**
     * Unset int fields read as 0, so a bean built without this value falls into the first code
     * listed beside it.
     */
    private int isCheck; //0未认领 1已开始 2 已完成
    private int state;//是否盲查 1 是 0 否

    private List<VinsBean> vins;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getTruckLaneNo() {
        return truckLaneNo;
    }

    public void setTruckLaneNo(String truckLaneNo) {
        this.truckLaneNo = truckLaneNo;
    }

    public String getVehicleLaneNo() {
        return vehicleLaneNo;
    }

    public void setVehicleLaneNo(String vehicleLaneNo) {
        this.vehicleLaneNo = vehicleLaneNo;
    }

    public int getCarQuantity() {
        return carQuantity;
    }

    public void setCarQuantity(int carQuantity) {
        this.carQuantity = carQuantity;
    }

    public int getIsSpotCheck() {
        return isSpotCheck;
    }

    public void setIsSpotCheck(int isSpotCheck) {
        this.isSpotCheck = isSpotCheck;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<VinsBean> getVins() {
        return vins;
    }

    public void setVins(List<VinsBean> vins) {
        this.vins = vins;
    }

    public static class VinsBean implements Serializable {
        private static final long serialVersionUID = 2541136359121328269L;

        private String vin;
        /**
         * Defaults to 0 and is not range-checked here.
         */
        private int isChecked;

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public int getIsChecked() {
            return isChecked;
        }

        public void setIsChecked(int isChecked) {
            this.isChecked = isChecked;
        }
    }
}

/*
 * Holds a damage record with the same string fields as SaveSpotCarDestroyBean: reporter, vehicle
 * and shipment identifiers, damage details, repair-related markers and a list of photo strings.
 * Values are stored exactly as set, with no checks or derived fields, and every field starts out
 * null. The class is not Serializable and is filled only through its setters.
 */
package com.example.user.tms2.bean;

import java.util.List;

public class SaveSpotCarDestroyOfTransitBean {

    private String guid;
    private String mobile;
    private String vin;
    private String storageName;
    private String remark;
    private String destoryType;
    private String carriersName;
    private String carName;
    private String dispatchNo;
    private String consigneeName;
    private String carColor;
    private String carType;
    private String destoryPosition;
    /**
     * Free text describing the damage; no length or content rule is applied here.
     */
    private String destoryDepict;
    private String locationNo;
    private String spotCheckUser;
    private String stockOutNo;
    /**
     * rec_province keeps its underscore in both accessors, so bean-property introspection exposes
     * it under that same name.
     */
    private String rec_province;
    /**
     * Like isMaintenance, held as a String with no fixed set of values enforced by this class.
     */
    private String isStartRepairingCars;
    /**
     * The field is named photo while its accessors are getPhotos and setPhotos, so a tool that
     * maps by field name uses the key photo and one that maps by bean property uses photos;
     * renaming either side changes the key that tool reads and writes.
     */
    private List<String> photo;
    private String isMaintenance;// 在修车辆登记
    private String destoryKind;  // 破损程度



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

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public String getDestoryKind() {
        return destoryKind;
    }

    public void setDestoryKind(String destoryKind) {
        this.destoryKind = destoryKind;
    }

    public String getDestoryType() {
        return destoryType;
    }

    public void setDestoryType(String destoryType) {
        this.destoryType = destoryType;
    }

    public String getIsMaintenance() {
        return isMaintenance;
    }

    public void setIsMaintenance(String isMaintenance) {
        this.isMaintenance = isMaintenance;
    }

    public String getCarriersName() {
        return carriersName;
    }

    public void setCarriersName(String carriersName) {
        this.carriersName = carriersName;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getDestoryPosition() {
        return destoryPosition;
    }

    public void setDestoryPosition(String destoryPosition) {
        this.destoryPosition = destoryPosition;
    }

    public String getDestoryDepict() {
        return destoryDepict;
    }

    public void setDestoryDepict(String destoryDepict) {
        this.destoryDepict = destoryDepict;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLocationNo() {
        return locationNo;
    }

    public void setLocationNo(String locationNo) {
        this.locationNo = locationNo;
    }

    public String getSpotCheckUser() {
        return spotCheckUser;
    }

    public void setSpotCheckUser(String spotCheckUser) {
        this.spotCheckUser = spotCheckUser;
    }

    public String getStockOutNo() {
        return stockOutNo;
    }

    public void setStockOutNo(String stockOutNo) {
        this.stockOutNo = stockOutNo;
    }

    public String getRec_province() {
        return rec_province;
    }

    public void setRec_province(String rec_province) {
        this.rec_province = rec_province;
    }

    public String getIsStartRepairingCars() {
        return isStartRepairingCars;
    }

    public void setIsStartRepairingCars(String isStartRepairingCars) {
        this.isStartRepairingCars = isStartRepairingCars;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that modify it change this record.
     */
    public List<String> getPhotos() {
        return photo;
    }

    /**
     * The parameter photos is assigned to the field photo; null is stored as is.
     */
    public void setPhotos(List<String> photos) {
        this.photo = photos;
    }
}

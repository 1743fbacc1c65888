/*
 * Holds a damage declaration as plain strings: shipment and vehicle identifiers, destination,
 * consignee and car type, then damage details including when and where it was found, expected and
 * actual arrival times and the declaring user, plus a list of photo strings. Fields are declared
 * in groups between accessor methods, but all of them are ordinary instance fields that start
 * null. No method validates, converts or cross-checks any value.
 */
package com.example.user.tms2.bean;

import java.util.List;

public class ShangpincheBean {
    private String guid;
    private String mobile;
    private String dispatchNo;
    /**
     * disDate and the other date fields in this class are Strings with no format parsed or
     * enforced, so any comparison between them, such as expected against actual arrival, must
     * parse both first.
     */
    private String disDate;
    private String carriersName;
    private String carName;
    private String storageName;
    private String toProvince;
    /**
     * toProvince and toCity are independent strings; nothing checks that the city lies in the
     * province.
     */
    private String toCity;
    private String consigneeName;
    private String vin;
    /**
     * carTypeName and carTypeCode are stored independently; setting one does not update the other,
     * so callers must keep them consistent.
     */
    private String carTypeName;
    private String carTypeCode;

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

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getDisDate() {
        return disDate;
    }

    public void setDisDate(String disDate) {
        this.disDate = disDate;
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

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public String getToProvince() {
        return toProvince;
    }

    public void setToProvince(String toProvince) {
        this.toProvince = toProvince;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getCarTypeCode() {
        return carTypeCode;
    }

    public void setCarTypeCode(String carTypeCode) {
        this.carTypeCode = carTypeCode;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Declared between methods rather than with the other fields; that placement has no effect on
     * initialization, which is null like every other field.
     */
    private String stockOutNo;

    public String getStockOutNo() {
        return stockOutNo;
    }

    public void setStockOutNo(String stockOutNo) {
        this.stockOutNo = stockOutNo;
    }

    private String destroyDate;  //破损发现时间
    /**
     * No check here ties this reason to expectedArrivalDate and dateOfArrival differing; it may be
     * set, empty or null in either case.
     */
    private String dateDifferentReasons;  //车辆到店与预计到达时间不符原
    private String place;  //破损地点
    private String occurrenceLink;  //发生环节
    private String expectedArrivalDate;  //预计到店时间
    private String dateOfArrival;  //实际到达时间
    private String destoryPosition;  //破损位置
    private String destorySituation;  //破损状况
    private String destoryReason;  //破损原因
    /**
     * username is separate from mobile and guid; the class does not link them.
     */
    private String username;  //申报人

    public String getDestroyDate() {
        return destroyDate;
    }

    public void setDestroyDate(String destroyDate) {
        this.destroyDate = destroyDate;
    }

    public String getDateDifferentReasons() {
        return dateDifferentReasons;
    }

    public void setDateDifferentReasons(String dateDifferentReasons) {
        this.dateDifferentReasons = dateDifferentReasons;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getOccurrenceLink() {
        return occurrenceLink;
    }

    public void setOccurrenceLink(String occurrenceLink) {
        this.occurrenceLink = occurrenceLink;
    }

    public String getExpectedArrivalDate() {
        return expectedArrivalDate;
    }

    public void setExpectedArrivalDate(String expectedArrivalDate) {
        this.expectedArrivalDate = expectedArrivalDate;
    }

    public String getDateOfArrival() {
        return dateOfArrival;
    }

    public void setDateOfArrival(String dateOfArrival) {
        this.dateOfArrival = dateOfArrival;
    }

    public String getDestoryPosition() {
        return destoryPosition;
    }

    public void setDestoryPosition(String destoryPosition) {
        this.destoryPosition = destoryPosition;
    }

    public String getDestorySituation() {
        return destorySituation;
    }

    public void setDestorySituation(String destorySituation) {
        this.destorySituation = destorySituation;
    }

    public String getDestoryReason() {
        return destoryReason;
    }

    public void setDestoryReason(String destoryReason) {
        this.destoryReason = destoryReason;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * setPhotos stores the caller's list by reference, so later changes to that list are visible
     * through getPhotos; null is stored as well.
     */
    private List<String> photos;

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }
}

/*
 * Holds a damage registration as strings: submitter and vehicle identifiers, damage type, level,
 * position and remark, a confirmation date, a handover party, a suggestion, the car type name and
 * a list of photo strings. It has no logic or validation, so every field starts null and keeps
 * exactly what its setter received.
 */
package com.example.user.tms2.bean;

import java.util.List;

public class SaveYWCarDestory {
    private String guid;
    private String mobile;
    /**
     * createuser and mobile are separate strings; nothing ties one to the other.
     */
    private String createuser;
    private String vin;
    private String storageName;
    private String destoryRemark;
    private String destoryType;
    /**
     * The date is kept as text and nothing here parses it or fixes its format, so callers
     * comparing or sorting dates must parse it first.
     */
    private String confirmDate;
    private String handoverParty;
    /**
     * Level is free text like the other damage fields; no ordering or allowed values are enforced.
     */
    private String destoryLevel;
    private String destoryPosition;
    private String suggest;
    private String carTypeName;
    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getHandoverParty() {
        return handoverParty;
    }

    public void setHandoverParty(String handoverParty) {
        this.handoverParty = handoverParty;
    }

    public String getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(String confirmDate) {
        this.confirmDate = confirmDate;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    public String getDestoryLevel() {
        return destoryLevel;
    }

    public void setDestoryLevel(String destoryLevel) {
        this.destoryLevel = destoryLevel;
    }

    public String getDestoryType() {
        return destoryType;
    }

    public void setDestoryType(String destoryType) {
        this.destoryType = destoryType;
    }

    public String getDestoryPosition() {
        return destoryPosition;
    }

    public void setDestoryPosition(String destoryPosition) {
        this.destoryPosition = destoryPosition;
    }

    public String getDestoryRemark() {
        return destoryRemark;
    }

    public void setDestoryRemark(String destoryRemark) {
        this.destoryRemark = destoryRemark;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    /**
     * Declared after the accessors above, which has no effect on behaviour; setPhotos keeps the
     * caller's list by reference rather than copying it.
     */
    private List<String> photos;

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }
}

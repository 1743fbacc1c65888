/*
 * A write-only request holder: fields are set one by one and there are no getters, so whatever
 * writes it out has to read the fields themselves. inOrOut stays 0 unless it is set.
 */
package com.example.user.tms2.bean;

/**
 * zzStorage/checkDisDetail 的请求
 */
public class UploadTwoBean {
    private String dispatchNo;
    private String guid;
    private int inOrOut;
    private String isScan;
    private String mobile;

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setInOrOut(int inOrOut) {
        this.inOrOut = inOrOut;
    }

    public void setIsScan(String isScan) {
        this.isScan = isScan;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}

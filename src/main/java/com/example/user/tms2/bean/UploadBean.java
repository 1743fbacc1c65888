/*
 * Carries one upload record of strings: a dispatch number, a VIN, an inOrOut value, a mobile, a
 * guid and an employee number. It has only default construction and plain accessors, so every
 * field starts null and nothing checks that inOrOut holds any particular value.
 */
package com.example.user.tms2.bean;

public class UploadBean {
    private String dispatchNo;
    private String vin;
    private String inOrOut;
    private String mobile;
    private String guid;
    private String empNo;

    public String getDispatchNo() {
        return dispatchNo;
    }

    public void setDispatchNo(String dispatchNo) {
        this.dispatchNo = dispatchNo;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getInOrOut() {
        return inOrOut;
    }

    public void setInOrOut(String inOrOut) {
        this.inOrOut = inOrOut;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}

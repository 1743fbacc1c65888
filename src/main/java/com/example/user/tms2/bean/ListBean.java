/*
 * Records a dispatch number with scanned and unscanned counts held as strings; values are set once
 * by the constructor and, with no setters, are only read afterwards.
 */
package com.example.user.tms2.bean;

public class ListBean {

   private String  dispatchNo;
    private String scanNum;
    private String noScanNum;

    public ListBean(String dispatchNo, String scanNum, String noScanNum) {
        this.dispatchNo = dispatchNo;
        this.scanNum = scanNum;
        this.noScanNum = noScanNum;
    }

    public String getDispatchNo() {
        return dispatchNo;
    }

    public String getScanNum() {
        return scanNum;
    }

    public String getNoScanNum() {
        return noScanNum;
    }
}

/*
 * A read-only pair of a vin and the date it was checked, both kept as text.
 */
package com.example.user.tms2.bean;

/**
 * dispatch/tlChecked 返回的一条铁路到车核对记录
 */
public class TranBean {
    private String vin;
    private String tlCheckedDate;

    public String getVin() {
        return vin;
    }

    public String getTlCheckedDate() {
        return tlCheckedDate;
    }
}

/*
 * Reply holder whose dataList reuses ScanCloudEntity.EntityBean for each car. It has no setters,
 * so a parser must fill the fields directly, and absent fields stay 0 or null.
 */
package com.example.user.tms2.bean;

import java.util.List;

/**
 * cloud/intoCloud 的返回：本人已扫描未确认的车辆
 */
public class IntoCloudResponseEntity {

    private int flag;
    private String errorMessage;
    private List<ScanCloudEntity.EntityBean> dataList;

    public int getFlag() {
        return flag;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<ScanCloudEntity.EntityBean> getDataList() {
        return dataList;
    }
}

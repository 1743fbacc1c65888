/*
 * Read-only parse of the maintenance-items reply: flag and errorMessage give the outcome, and
 * codeList holds the item names.
 */
package com.example.user.tms2.bean;

import java.util.List;

/**
 * cloud/intoMaintain 的返回：维护项目
 */
public class MaintenanceProjectBean {

    private int flag;
    private String errorMessage;
    private List<String> codeList;

    public int getFlag() {
        return flag;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<String> getCodeList() {
        return codeList;
    }
}

/*
 * Read-only parse of the stock-record reply: flag and errorMessage give the outcome, and entity
 * gives the dispatch number with its scanned and unscanned counts.
 */
package com.example.user.tms2.bean;

/**
 * zzStorage/getStockRecordHis 的返回：调度单号和已扫描、未扫描台数
 */
public class QueryBean {

    private int flag;
    private String errorMessage;
    private EntityBean entity;

    public int getFlag() {
        return flag;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public EntityBean getEntity() {
        return entity;
    }

    public static class EntityBean {
        private String dispatchNo;
        /**
         * The counts are ints, so a count left unset stays 0.
         */
        private int noScanNum;
        private int scanNum;

        public String getDispatchNo() {
            return dispatchNo;
        }

        public int getNoScanNum() {
            return noScanNum;
        }

        public int getScanNum() {
            return scanNum;
        }
    }
}

/*
 * Read-only parse of the dispatch-detail reply: flag and errorMessage give the outcome, and
 * dataList has one entry per vehicle with its vin, destination city, dealer and car type.
 */
package com.example.user.tms2.bean;

import java.util.List;

/**
 * zzStorage/checkDisDetail 的返回：调度单下的车辆
 */
public class QueryTwoBean {

    private int flag;
    private String errorMessage;
    private List<DataListBean> dataList;

    public int getFlag() {
        return flag;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public static class DataListBean {
        private String vin;
        private String toCity;
        private String dealerName;
        private String carTypeName;
        /**
         * The scan state comes as a string, not a boolean, which matches the isScan string sent in
         * UploadTwoBean.
         */
        private String isScan;

        public String getVin() {
            return vin;
        }

        public String getToCity() {
            return toCity;
        }

        public String getDealerName() {
            return dealerName;
        }

        public String getCarTypeName() {
            return carTypeName;
        }

        public String getIsScan() {
            return isScan;
        }
    }
}

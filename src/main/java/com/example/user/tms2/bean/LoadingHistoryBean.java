package com.example.user.tms2.bean;

import java.util.List;

/**
 * 装车历史记录: the reply of loadingTask/loadingRecord, read with Gson, so the field names are the
 * reply's keys.
 */
public class LoadingHistoryBean {

    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    /**
     * One day: its date ("yyyy-MM-dd HH:mm:ss"), the count loaded and whether it is confirmed (>0).
     */
    public static class DataListBean {
        private String loadingDate;
        private int loadingNum;
        private int isConfirm;

        public String getLoadingDate() {
            return loadingDate;
        }

        public int getLoadingNum() {
            return loadingNum;
        }

        public int getIsConfirm() {
            return isConfirm;
        }

        public void setIsConfirm(int isConfirm) {
            this.isConfirm = isConfirm;
        }
    }
}

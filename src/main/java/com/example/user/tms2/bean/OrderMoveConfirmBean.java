package com.example.user.tms2.bean;

import java.util.List;

/**
 * 倒库记录: the reply of orderMove/inOrderMoveConfirm, read with Gson, so the field names are the
 * reply's keys.
 */
public class OrderMoveConfirmBean {

    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    /**
     * One day: its date ("yyyy-MM-dd HH:mm:ss"), the moves done and whether it is confirmed (>0).
     */
    public static class DataListBean {
        /** Key orderMoveDate, as orderMove/orderMoveConfirm sends it back; callers read it as getOrdeMoveDate. */
        private String orderMoveDate;
        private int orderMoveNum;
        private int isConfirm;

        public String getOrdeMoveDate() {
            return orderMoveDate;
        }

        public int getOrderMoveNum() {
            return orderMoveNum;
        }

        public int getIsConfirm() {
            return isConfirm;
        }

        public void setIsConfirm(int isConfirm) {
            this.isConfirm = isConfirm;
        }
    }
}

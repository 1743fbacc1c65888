/*
 * Maps the loading-task list reply: Gson fills dataList and each task's fields directly from the
 * reply keys. There are getters but no setters, so a task is read-only once parsed. Each task is
 * Serializable so it can be put into an Intent or Bundle for the next screen.
 */
package com.example.user.tms2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 装运任务列表（loadingTask/task）的返回，Gson 按字段名读入
 */
public class LoadingTaskResultBean {

    /**
     * Stays null when the reply has no dataList key.
     */
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    /**
     * 一条装运任务，作为 dataListBean 传给装车前点检界面
     */
    public static class DataListBean implements Serializable {
        /**
         * A fixed id, so a task written by one build still reads back in another build as long as
         * the fields stay compatible; a computed id would change whenever the class changes.
         */
        private static final long serialVersionUID = 1L;

        private int id;
        /**
         * The check flags are ints, and a flag left unset stays 0.
         */
        private int isCheck;
        private int isSpotCheck;
        private int carNum;
        private String carName;
        private String truckLaneNo;
        private String vehicleLaneNo;
        private String storageName;
        private String carriersName;
        private String truckDriverName;
        private String driverName;
        private String startLoadingDate;

        public int getId() {
            return id;
        }

        public int getIsCheck() {
            return isCheck;
        }

        public int getIsSpotCheck() {
            return isSpotCheck;
        }

        public int getCarNum() {
            return carNum;
        }

        public String getCarName() {
            return carName;
        }

        public String getTruckLaneNo() {
            return truckLaneNo;
        }

        public String getVehicleLaneNo() {
            return vehicleLaneNo;
        }

        public String getStorageName() {
            return storageName;
        }

        public String getCarriersName() {
            return carriersName;
        }

        public String getTruckDriverName() {
            return truckDriverName;
        }

        public String getDriverName() {
            return driverName;
        }

        public String getStartLoadingDate() {
            return startLoadingDate;
        }
    }
}

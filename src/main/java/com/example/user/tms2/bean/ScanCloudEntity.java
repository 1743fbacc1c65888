/*
 * Read-only parse of the scan-registration reply: flag and errorMessage give the outcome, and
 * entity holds the registered car's record id, vin, type, location and dealer.
 */
package com.example.user.tms2.bean;

/**
 * cloud/scanCloud 的返回：扫描登记的一台车
 */
public class ScanCloudEntity {

    private int flag;
    private String errorMessage;
    /**
     * Null when the reply carries no entity, so check it before reading the car.
     */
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
        //登记记录的id，确认时提交
        private String id;
        private String vin;
        private String carType;
        private String location;
        private String dealerName;

        public String getId() {
            return id;
        }

        public String getVin() {
            return vin;
        }

        public String getCarType() {
            return carType;
        }

        public String getLocation() {
            return location;
        }

        public String getDealerName() {
            return dealerName;
        }
    }
}

package com.example.user.tms2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * epass/intoEpass 和 epass/scanQRcode 的返回：通行证及其车辆，或可选的仓库列表
 */
public class PassCardScanResponseBean implements Serializable {

    private int flag;
    private String errorMessage;
    private EntityBean entity;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public EntityBean getEntity() {
        return entity;
    }

    public void setEntity(EntityBean entity) {
        this.entity = entity;
    }

    public static class EntityBean implements Serializable {
        private List<VinsBean> vins;
        private List<String> storages;
        private String storageName;
        private String driverName;
        private String driverTelphone;
        private String createTime;

        public List<VinsBean> getVins() {
            return vins;
        }

        public void setVins(List<VinsBean> vins) {
            this.vins = vins;
        }

        public List<String> getStorages() {
            return storages;
        }

        public void setStorages(List<String> storages) {
            this.storages = storages;
        }

        public String getStorageName() {
            return storageName;
        }

        public void setStorageName(String storageName) {
            this.storageName = storageName;
        }

        public String getDriverName() {
            return driverName;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public String getDriverTelphone() {
            return driverTelphone;
        }

        public void setDriverTelphone(String driverTelphone) {
            this.driverTelphone = driverTelphone;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public static class VinsBean implements Serializable {
            private String carTypeName;
            private String vin;
            private String carColor;

            public String getCarTypeName() {
                return carTypeName;
            }

            public void setCarTypeName(String carTypeName) {
                this.carTypeName = carTypeName;
            }

            public String getVin() {
                return vin;
            }

            public void setVin(String vin) {
                this.vin = vin;
            }

            public String getCarColor() {
                return carColor;
            }

            public void setCarColor(String carColor) {
                this.carColor = carColor;
            }
        }
    }
}

/*
 * Read-only parse of two pass replies. The entity holds either the pass with its vehicles,
 * storage, driver and creation time, or a list of storages to choose from. All three classes are
 * Serializable so a parsed reply can travel in an Intent; none of them declares serialVersionUID,
 * so each id is computed from the class's shape and changes when that shape changes.
 */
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

    public String getErrorMessage() {
        return errorMessage;
    }

    public EntityBean getEntity() {
        return entity;
    }

    public static class EntityBean implements Serializable {
        /**
         * One VinsBean per vehicle on the pass.
         */
        private List<VinsBean> vins;
        /**
         * The names of the storages the user can pick from.
         */
        private List<String> storages;
        private String storageName;
        private String driverName;
        private String driverTelphone;
        private String createTime;

        public List<VinsBean> getVins() {
            return vins;
        }

        public List<String> getStorages() {
            return storages;
        }

        public String getStorageName() {
            return storageName;
        }

        public String getDriverName() {
            return driverName;
        }

        public String getDriverTelphone() {
            return driverTelphone;
        }

        public String getCreateTime() {
            return createTime;
        }

        /**
         * One vehicle: its type name, vin and color, all kept as text.
         */
        public static class VinsBean implements Serializable {
            private String carTypeName;
            private String vin;
            private String carColor;

            public String getCarTypeName() {
                return carTypeName;
            }

            public String getVin() {
                return vin;
            }

            public String getCarColor() {
                return carColor;
            }

        }
    }
}

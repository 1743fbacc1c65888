/*
 * Holds a response made of an int flag, an error message and an entity that carries two lists:
 * check entries, each a set of strings from checkName to violationPenalty, and storage entries,
 * each pairing a storageNmae with lists of car names and truck driver names. Every class here is a
 * plain holder with no logic; values go in through setters and come back out through getters
 * unchanged. The nested types implement Serializable so the whole tree can be written with Java
 * serialization, as long as the list implementations stored in it are serializable too.
 */
package com.example.user.tms2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here or in the nested classes, so the runtime derives one from
 * each class's shape; adding, removing or retyping a field breaks reading of instances serialized
 * before the change.
 */
public class InSpotCheckBean implements Serializable {

    private EntityBean entity;
    private String errorMessage;
    /**
     * Defaults to 0 when never set; no range of values is enforced here.
     */
    private int flag;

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

    /**
     * Stores the given reference as is; null is accepted, so readers of getEntity must handle it.
     */
    public void setEntity(EntityBean entity) {
        this.entity = entity;
    }

    public static class EntityBean implements Serializable {
        private List<CheckListBean> checkList;
        private List<StorageListBean> storageList;

        public List<CheckListBean> getCheckList() {
            return checkList;
        }

        /**
         * The list is kept by reference, not copied: later changes a caller makes to it show
         * through getCheckList, which hands out that same mutable list.
         */
        public void setCheckList(List<CheckListBean> checkList) {
            this.checkList = checkList;
        }

        public List<StorageListBean> getStorageList() {
            return storageList;
        }

        public void setStorageList(List<StorageListBean> storageList) {
            this.storageList = storageList;
        }

        public static class StorageListBean implements Serializable {

            /**
             * The accessor pair getStorageNmae and setStorageNmae matches this field name exactly;
             * renaming one side without the other splits the bean property from the field.
             */
            private String storageNmae;
            private List<String> carNames;
            private List<String> truckDriverNames;

            public String getStorageNmae() {
                return storageNmae;
            }

            public void setStorageNmae(String storageNmae) {
                this.storageNmae = storageNmae;
            }

            public List<String> getCarNames() {
                return carNames;
            }

            public void setCarNames(List<String> carNames) {
                this.carNames = carNames;
            }

            public List<String> getTruckDriverNames() {
                return truckDriverNames;
            }

            public void setTruckDriverNames(List<String> truckDriverNames) {
                this.truckDriverNames = truckDriverNames;
            }
        }

        public static class CheckListBean implements Serializable {

            private String checkName;
            private String checkKind;
            /**
             * Amounts are kept as text and nothing here parses or checks them, so any arithmetic
             * must first convert them and handle null or non-numeric values.
             */
            private String checkMoney;
            private String checkUser;
            private String checkId;
            private String violationPenalty;

            public String getCheckName() {
                return checkName;
            }

            public void setCheckName(String checkName) {
                this.checkName = checkName;
            }

            public String getCheckKind() {
                return checkKind;
            }

            public void setCheckKind(String checkKind) {
                this.checkKind = checkKind;
            }

            public String getCheckMoney() {
                return checkMoney;
            }

            public void setCheckMoney(String checkMoney) {
                this.checkMoney = checkMoney;
            }

            public String getCheckUser() {
                return checkUser;
            }

            public void setCheckUser(String checkUser) {
                this.checkUser = checkUser;
            }

            public String getCheckId() {
                return checkId;
            }

            public void setCheckId(String checkId) {
                this.checkId = checkId;
            }

            public String getViolationPenalty() {
                return violationPenalty;
            }

            public void setViolationPenalty(String violationPenalty) {
                this.violationPenalty = violationPenalty;
            }

        }
    }
}

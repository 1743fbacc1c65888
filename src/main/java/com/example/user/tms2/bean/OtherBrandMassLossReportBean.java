/*
 * Read-only parse of a reply whose entity carries four option lists for one damage row; flag and
 * errorMessage give the outcome.
 */
package com.example.user.tms2.bean;

import java.util.List;

/**
 * 其它品牌批损上报：一行质损可选的破损程度、类型、位置和拟定处理意见
 */
public class OtherBrandMassLossReportBean {
    private int flag;
    private String errorMessage;
    /**
     * Null when the reply has no entity, so check it before reading the lists.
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
        /**
         * The four lists are independent; nothing here links an entry in one list to the entry at
         * the same index in another.
         */
        private List<String> destoryLevels;
        private List<String> destoryTypes;
        private List<String> destoryPositions;
        private List<String> suggests;

        public List<String> getDestoryLevels() {
            return destoryLevels;
        }

        public List<String> getDestoryTypes() {
            return destoryTypes;
        }

        public List<String> getDestoryPositions() {
            return destoryPositions;
        }

        public List<String> getSuggests() {
            return suggests;
        }
    }
}

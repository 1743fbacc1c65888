/*
 * Holder with getters only, so a JSON parser must set its fields directly. entity, or the vins
 * inside it, stays null when the reply leaves them out.
 */
package com.example.user.tms2.bean;

import java.util.List;

/**
 * 车辆出入库返回 (zzStorage/inStorage, zzStorage/outStorage)
 */
public class CarEntryOrOutBean {

    private EntityBean entity;

    public EntityBean getEntity() {
        return entity;
    }

    public static class EntityBean {
        /** 短号匹配到的多个vin */
        private List<String> vins;

        public List<String> getVins() {
            return vins;
        }
    }
}

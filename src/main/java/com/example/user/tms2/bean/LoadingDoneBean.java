/*
 * Holds the fields of a loading-done confirmation, filled in through the setters and written out
 * through the getters; every field starts as null.
 */
package com.example.user.tms2.bean;

import java.util.List;

/**
 * 装车完毕（loadingTask/ensure）的请求体，fastjson 按 getter 写出
 */
public class LoadingDoneBean {
    private String guid;
    /**
     * The task id is a String here, while the task list reply gives its id as an int, so the
     * caller converts it when building this request.
     */
    private String loadingTaskId;
    private String mobile;
    /**
     * The setter keeps the list it is given, without a copy.
     */
    private List<String> photos;
    private String realCarNum;
    private String remark;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLoadingTaskId() {
        return loadingTaskId;
    }

    public void setLoadingTaskId(String loadingTaskId) {
        this.loadingTaskId = loadingTaskId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getRealCarNum() {
        return realCarNum;
    }

    public void setRealCarNum(String realCarNum) {
        this.realCarNum = realCarNum;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

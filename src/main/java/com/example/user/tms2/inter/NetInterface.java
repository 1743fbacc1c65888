/*
 * Transport contract the request helpers delegate to: each method takes a target, an optional
 * body, the class to parse the reply into, and a lifecycle callback.
 */
package com.example.user.tms2.inter;

import okhttp3.FormBody;

public interface NetInterface {
    public <T> void postWithParam(String link, FormBody formBody, Class<T> tClass, CallBack<T> netCallBack);
    public <T> void postWithJSONStr(String link, String jsonStr, Class<T> tClass, CallBack<T> netCallBack);
    public <T> void getWithoutParam(String link, Class<T> tClass, CallBack<T> netCallBack);
    public <T> void getWithParam(String link, FormBody formBody, Class<T> tClass, CallBack<T> netCallBack);

}

/*
 * Process-wide entry point that turns caller arguments into request bodies and forwards them to
 * one shared OkHttpTool, so every request goes through the same thread pool and HTTP client. The
 * map form becomes a URL-encoded form body, and the JSON form passes through untouched.
 */
package com.example.user.tms2.inter;

import android.util.Log;

import java.util.HashMap;
import java.util.Set;

import okhttp3.FormBody;

public class NetTool {
    private static NetTool instance;
    //选择对应的实现好的网络请求接口
    private NetInterface netInterface = new OkHttpTool();

    public static NetTool getInstance() {
        // Creates the instance lazily; the second null check under the class lock stops two racing
        // threads from each building one.
        if (instance == null) {
            synchronized (NetTool.class) {
                if (instance == null) {
                    instance = new NetTool();
                }
            }
        }
        return instance;
    }

    private NetTool() {
    }

    public <T> void postWithParam(String link, HashMap<String, String> map,
                                  Class<T> tClass, CallBack<T> netCallBack) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null or empty map fails at once on the caller's thread, with no onStart or onEnd.
        if (map == null || map.keySet().size() == 0) {
            netCallBack.onFailed(new IllegalArgumentException("参数不合法"));
        } else {
            Set<String> keys = map.keySet();
            for (String k : keys) {
                builder.add(k, map.get(k));
            }
            FormBody formBody = builder.build();
            netInterface.postWithParam(link, formBody, tClass, netCallBack);
        }
    }

    public <T> void postWithJsonStr(String link, String jsonStr, Class<T> tClass,
                                    CallBack<T> netCallBack) {
        Log.e("----ip-----",link);
        // Here link is a path, because OkHttpTool prefixes the server base to it.
        netInterface.postWithJSONStr(link, jsonStr, tClass, netCallBack);
    }

}

/*
 * Sends blocking requests to the backend and records each outcome in static fields. Both public
 * calls go through execute, which returns the reply text and sets StrERROR from it; the upload
 * call also reads imageName from a successful reply. Each call overwrites the shared fields, so
 * they reflect only the latest request.
 */
package com.example.user.tms2.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 后台接口的同步请求，在子线程里调用
 */
public class OkhttpUtils {

    //后台地址，系统属性 tms.server 可改
    private static String urlHead() {
        return System.getProperty("tms.server", "http://tms.example:6072/vehicle-app/rest/");
    }
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is shared by every call; a call waits up to 10s to connect and up to 20s for each
     * read or write.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .writeTimeout(20L, TimeUnit.SECONDS)
            .build();

    //最近一次请求的错误信息，成功时为空，回复不是JSON时也不为空
    public static String StrERROR = "";
    //最近一次上传后服务器给的图片名，逗号分隔
    public static String ImageName = "";

    public static String okHttp_postFromParameters(String path, String json) {
        RequestBody body = RequestBody.create(JSON_TYPE, json);
        return execute(new Request.Builder().url(urlHead() + path).post(body).build());
    }

    public static String okHttp_uploadMultiFiles(String path, List<File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // Parts are named file0, file1 and so on in list order, and each is labelled as a
            // JPEG.
            builder.addFormDataPart("file" + i, file.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        String result = execute(new Request.Builder().url(urlHead() + path).post(builder.build()).build());
        JSONObject json = parse(result);
        // ImageName changes only on a JSON reply whose flag is not "0"; otherwise it keeps the
        // name from an earlier upload.
        if (json != null && !"0".equals(json.optString("flag"))) {
            ImageName = json.optString("imageName");
        }
        return result;
    }

    private static String execute(Request request) {
        try (Response response = client.newCall(request).execute()) {
            String result = response.body().string();
            JSONObject json = parse(result);
            // Three cases: a JSON reply with flag "0" takes its errorMessage, a reply that is not
            // JSON gets a data or HTTP-code message, and any other JSON reply clears the field.
            if (json != null && "0".equals(json.optString("flag"))) {
                StrERROR = json.optString("errorMessage");
            } else if (json == null) {
                StrERROR = response.isSuccessful() ? "服务器返回数据错误" : "服务器错误:" + response.code();
            } else {
                StrERROR = "";
            }
            return result;
        } catch (IOException e) {
            Log.e("OkhttpUtils", request.url().toString(), e);
            StrERROR = "网络连接错误:" + e.getMessage();
            // On a network failure the caller still gets JSON, with flag 0 and the quoted message,
            // so every result can be parsed the same way.
            return "{\"flag\":0,\"errorMessage\":" + JSONObject.quote(StrERROR) + "}";
        }
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Runs HTTP requests for NetTool and reports each one through a CallBack on the Android main
 * thread. Each public request method submits a short task to a three-thread pool. That task posts
 * onStart to the main-thread handler, builds the request and enqueues it on the shared
 * OkHttpClient, whose own threads do the I/O. A 2xx reply is parsed with fastjson into the
 * requested class and delivered as onSuccess then onEnd, while network errors and non-2xx statuses
 * become onFailed then onEnd. Because onStart is posted before the call is enqueued, it runs on
 * the main thread before the result callbacks.
 */
package com.example.user.tms2.inter;

import android.accounts.NetworkErrorException;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpTool implements NetInterface {

    /**
     * Bound to the main looper, so every callback method below runs on the UI thread.
     */
    private Handler handler;
    private OkHttpClient okHttpClient;
    /**
     * Core and maximum size are both 3 and the queue is unbounded, so extra submissions wait
     * instead of being rejected, and the zero keep-alive has no effect.
     */
    private final ExecutorService priorityThreadPool;
    /**
     * Base URL for postWithJSONStr; setting the tms.server system property replaces the built-in
     * default.
     */
    private static final String urlhead2 = System.getProperty("tms.server", "http://tms.example:6072/vehicle-app/rest/");
    private static final String urlhead3 = "http://tms.example:6073/vehicle-app/rest/";
    /**
     * Package-private, so only code in this package, such as NetTool, creates instances; each
     * instance owns its own pool, handler and client.
     */
    OkHttpTool() {
        priorityThreadPool = new ThreadPoolExecutor(
                3, 3, 0, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>()
        );
        handler = new Handler(Looper.getMainLooper());
        // Connecting gives up after 10 s, and reading or writing after 20 s. Responses may be
        // cached on external storage, capped at 1024*1024*10 = 10,485,760 bytes.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .cache(new Cache(new File(Environment.getExternalStorageDirectory(), "OkHttpCache"), 1024 * 1024 * 10))
                .build();
    }

    @Override
    public <T> void postWithParam(final String link, final FormBody body, final Class<T> tClass,
                                  final CallBack<T> callBack) {
        // The pool task does no blocking I/O itself, because enqueue hands the call to OkHttp's
        // dispatcher, so pool threads are freed quickly.
        priorityThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                // Here link is used as the full URL, unlike postWithJSONStr, which prefixes
                // urlhead2.
                Request request = new Request.Builder()
                        .url(link)
                        .post(body)
                        .build();

                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailed(e);
                                callBack.onEnd();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call,
                                           Response response) throws IOException {
                        // A non-2xx status such as 500 closes the response and reuses onFailure,
                        // so the caller gets an IOException whose message carries the code, and
                        // onEnd still follows.
                        if (!response.isSuccessful()) {
                            response.close();
                            onFailure(call, new IOException("服务器错误:" + response.code()));
                            return;
                        }
                        // string() reads the whole body and closes it; parsing happens here on the
                        // OkHttp thread, not on the main thread.
                        final T t = JSON.parseObject(response.body().string(), tClass);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(t);
                                callBack.onEnd();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public <T> void postWithJSONStr(final String funName, final String jsonStr,
                                    final Class<T> tClass, final CallBack<T> callBack) {
        priorityThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                Log.e("---url--", funName);
                Log.d("OkHttpTools", jsonStr);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                // The JSON text is sent as given, with a UTF-8 charset, and is not validated
                // first.
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, jsonStr);
                // The target is urlhead2 plus funName; for example, Conn.GET_CAR gives the base
                // followed by dispatch/selfConfirm.
                Request request = new Request.Builder()
                        .url(urlhead2 + funName)
                        .post(body)
                        .build();
                Log.d("OkHttpTools",request.toString());
                Log.d("OkHttpTool",request.body().toString());
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailed(e);
                                callBack.onEnd();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read before the status check, so error replies are logged
                        // too; string() also consumes and closes it, so the failure branch needs
                        // no separate close.
                        String jsonString = response.body().string();
                        Log.e("OkHttpTools", jsonString);
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("服务器错误:" + response.code()));
                            return;
                        }
                        // The parsed value is captured as final so the main-thread runnable can
                        // hand it to onSuccess.
                        final T t = JSON.parseObject(jsonString, tClass);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(t);
                                callBack.onEnd();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public <T> void getWithoutParam(final String url, final Class<T> tClass,
                                    final CallBack<T> callBack) {
        priorityThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                // A plain GET to the url exactly as given, with no base prefixed.
                Request request = new Request.Builder().url(url).build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {



                    @Override
                    public void onFailure(Call call, final IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailed(e);
                                callBack.onEnd();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Unlike the POST methods, a non-2xx status is reported as a
                        // NetworkErrorException with a fixed message, so the status code does not
                        // reach the caller.
                        if (!response.isSuccessful()) {
                            //失败
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onFailed(
                                            new NetworkErrorException("网络连接异常"));
                                    callBack.onEnd();
                                }
                            });
                        } else {
                            final T t = JSON.parseObject(response.body().string(), tClass);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onSuccess(t);
                                    callBack.onEnd();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public <T> void getWithParam(String link, FormBody formBody, Class<T> tClass, CallBack<T> netCallBack) {

    }
}

/*
 * Sends form POSTs through one shared OkHttp client and delivers results on the main thread.
 * postAsyn turns each Param into a form field, enqueues the call, and on reply reads the body and
 * treats a non-2xx status as an error. It then converts the body to the type argument that
 * ResultCallback captured at construction, as raw text or through Gson. Success and every failure
 * are posted through one main-looper Handler, so callbacks may touch views.
 */
package com.dalravex.assistance.commom.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

/**
 * 异步 POST 表单，应答(JSON)按回调的类型解析，回调在主线程
 */
public class OkHttpClientManager {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    static {
        // Both limits are 10 seconds and apply to every request, because the client is shared.
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(10, TimeUnit.SECONDS);
    }

    public static <T> void postAsyn(String url, final ResultCallback<T> callback, Param... params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Param param : params) {
            // A null value is sent as an empty field rather than dropped.
            builder.add(param.key, param.value == null ? "" : param.value);
        }
        final Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                sendError(callback, req, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read before the status check, and string() consumes and closes
                    // it.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // With a String type the text passes through unparsed; otherwise Gson builds
                    // the object, and an empty body yields null.
                    final T result = callback.mType == String.class ? (T) body : (T) gson.fromJson(body, callback.mType);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    // The HTTP-status IOException, read errors and Gson parse errors all end up
                    // here and are reported against the original request.
                    sendError(callback, request, e);
                }
            }
        });
    }

    private static void sendError(final ResultCallback<?> callback, final Request request, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static abstract class ResultCallback<T> {
        Type mType;

        public ResultCallback() {
            // An anonymous subclass such as new ResultCallback<User>(){} has ResultCallback<User>
            // as its generic superclass, which gives User; a raw subclass falls back to String.
            Type superclass = getClass().getGenericSuperclass();
            mType = superclass instanceof ParameterizedType
                    ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}

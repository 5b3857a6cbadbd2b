/*
 * Stand-in for com.lzy.okhttputils.request.GetRequest of the okhttputils library, which Maven
 * Central does not serve. It holds only what the program calls: tag(Object) and
 * execute(FileCallback). execute enqueues a GET on okhttp3 and saves the body through the callback;
 * every callback runs on the main thread.
 */
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequest {

    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void execute(final FileCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).tag(tag).get().build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(mainHandler, callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    final File file = callback.saveBody(response, mainHandler);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file, call, response);
                        }
                    });
                } catch (IOException e) {
                    postError(mainHandler, callback, call, response, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void postError(Handler mainHandler, final FileCallback callback, final Call call,
                                  final Response response, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(false, call, response, e);
            }
        });
    }
}

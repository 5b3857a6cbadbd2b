/*
 * Stand-in for com.lzy.okhttputils.OkHttpUtils of the okhttputils library, which Maven Central does
 * not serve. It holds only what the program calls: get(url), getInstance() and cancelTag(tag).
 * The download itself is done by okhttp3 (on the class path) through one shared OkHttpClient.
 */
package com.lzy.okhttputils;

import com.lzy.okhttputils.request.GetRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpUtils sInstance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils();
        }
        return sInstance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    /** The client GetRequest runs its calls on. */
    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Cancels every queued or running call that was tagged with tag. */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}

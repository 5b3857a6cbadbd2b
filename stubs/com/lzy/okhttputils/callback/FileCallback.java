/*
 * Stand-in for com.lzy.okhttputils.callback.FileCallback of the okhttputils library, which Maven
 * Central does not serve. It holds only what the program calls: the (destFileDir, destFileName)
 * constructor, onSuccess, downloadProgress and onError. saveBody streams a response body to
 * destFileDir/destFileName for GetRequest and reports progress on the main thread.
 */
package com.lzy.okhttputils.callback;

import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallback {

    private static final long PROGRESS_INTERVAL_MS = 200;

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onSuccess(File file, Call call, Response response);

    /** progress is currentSize / totalSize (0..1); networkSpeed is in bytes per second. */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }

    /**
     * Writes the body to destFileDir/destFileName (making the folder if needed), posting
     * downloadProgress to mainHandler at most every 200 ms and once at the end.
     */
    public File saveBody(Response response, Handler mainHandler) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        long total = body.contentLength();
        long current = 0;
        long startTime = SystemClock.elapsedRealtime();
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = SystemClock.elapsedRealtime();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    postProgress(mainHandler, current, total, startTime, now);
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        postProgress(mainHandler, current, total > 0 ? total : current, startTime, SystemClock.elapsedRealtime());
        return file;
    }

    private void postProgress(Handler mainHandler, final long current, final long total, long startTime, long now) {
        final float progress = total > 0 ? (float) current / total : 0f;
        final long speed = now > startTime ? current * 1000 / (now - startTime) : current;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(current, total, progress, speed);
            }
        });
    }
}

/*
 * Downloads images over HTTP into memory, and saves and reads them as files in a pic_alarm folder
 * under SystemUtility.SD_SAVE_PIC_PATH. The constructor creates that folder if it is missing.
 * downloadResource fetches a URL into a byte array, saveImage writes bytes to the folder path plus
 * a file name, and readImage returns them again, or null when the file is absent. The HTTP client
 * and input stream of the current download are held in fields so that cancel, which is
 * synchronized, can stop the read loop and release both.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;

public class DownloadImageData {
    private Context context;
    private static final Log LOG = Log.getLog();
    private String imageUrl;
    private DefaultHttpClient httpClient;
    private String imageName;
    private ByteArrayBuffer buffer;
    private InputStream inputstream;
    private boolean isStop = false;

    /**
     * Ends with a separator, so file names are appended directly.
     */
    private String path = SystemUtility.SD_SAVE_PIC_PATH + File.separator + "pic_alarm" + File.separator;

    public DownloadImageData(Context context) {
        this.context = context;
        MainApplication apps = (MainApplication) context.getApplicationContext();
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
    }

    /**
     * Returns the whole response body as bytes, or null when the status isn't 200 or any exception
     * occurs; imagename is only stored in a field.
     */
    public byte[] downloadResource(String imagename, String imageurl) {
        byte[] img = null;
        try {
            this.imageUrl = imageurl;
            this.imageName = imagename;
            // Clears any stop flag left by an earlier cancel, so this read doesn't end at once.
            isStop = false;
            buffer = null;
            HttpGet request = new HttpGet(imageurl);
            httpClient = new DefaultHttpClient();
            String netType = isNetType();
            if (netType != null && netType.equals("cmwap")) // 如果是cmwap网络，通过设置代理，才能正常访问网络
            {
                HttpHost proxy = new HttpHost("10.0.0.172", 80);
                httpClient.getParams().setParameter(
                        ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            // Connecting may take up to 5 s and each socket read up to 60 s before a timeout
            // exception ends the download and the method returns null.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);
            HttpResponse httpResponse = httpClient.execute(request);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                inputstream = httpResponse.getEntity().getContent();
                if (inputstream != null) {
                    int size = (int) httpResponse.getEntity().getContentLength();
                    buffer = new ByteArrayBuffer(1024);
                    byte[] tmp = new byte[1024];
                    int len = 0;
                    // Reads in 1024-byte chunks until the stream ends or cancel sets isStop.
                    while ((len = inputstream.read(tmp)) != -1 && !isStop) {
                        buffer.append(tmp, 0, len);
                    }
                }
                // Releases the client and stream once the body is read; the finally block then
                // calls cancel again, which skips the client part because httpClient is already
                // null.
                this.cancel();
            }

            img = buffer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                this.cancel();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return img;
    }

    public synchronized void cancel() throws IOException {
        if (null != httpClient) {
            // Setting httpClient to null after shutdown means a repeated call only closes the
            // stream again.
            isStop = true;
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
        if (inputstream != null) {
            inputstream.close();
        }

    }

    public void saveImage(String filename, byte[] data) {

        try {
            File file = new File(path + filename);
            // An existing file is overwritten from the start, because FileOutputStream truncates
            // it.
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream outStream = new FileOutputStream(file);
            try {
                outStream.write(data);
            } finally {
                outStream.close();
            }
            LOG.v("---------------------------保存图片成功------------------");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * 从本地图片目录读取
    */
    public byte[] readImage(String filename) throws IOException {
        File file = new File(path + filename);

        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            ByteArrayBuffer baf = new ByteArrayBuffer(1024);
            byte[] tmp = new byte[1024];
            int len = 0;
            while ((len = in.read(tmp)) != -1) {
                baf.append(tmp, 0, len);
            }
            in.close();
            return baf.toByteArray();
        } else {
            return null;
        }

    }

    /**
     * Checks the given path exactly as passed, without the pic_alarm prefix, so the caller must
     * pass a full file path.
     */
    public boolean compare(String imageurl) {
        File file = new File(imageurl);

        return file.exists();
    }

    /**
     * Returns the type name for Wi-Fi, the network's extra info for other types, or null with no
     * active network; downloadResource compares the result with "cmwap".
     */
    public String isNetType() {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectMgr.getActiveNetworkInfo();

        String nettype = null;
        if (mobNetInfo != null) {
            if (mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                nettype = mobNetInfo.getTypeName();
            } else {
                nettype = mobNetInfo.getExtraInfo();
            }

        }

        return nettype;
    }
}

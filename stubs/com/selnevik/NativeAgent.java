package com.selnevik;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.widget.ImageView;

import com.selnevik.AVPlayer.GLRenderer;
import com.selnevik.devicestub.Broker;
import com.selnevik.devicestub.CameraStub;
import com.selnevik.devicestub.DeviceStub;
import com.selnevik.devicestub.DoorbellStub;
import com.selnevik.event.CallSnapEvent;
import com.selnevik.event.PlayBackEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.PlayerPTSEvent;
import com.selnevik.event.VideoSizeEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the device SDK (JNI to a native library these machines lack). Its native library
 * (stubs/jni, libh4agent.so) holds only the store of utils.MemoryCache. Messages go through the
 * broker stand-in (devicestub.Broker) to one device stand-in per device id. The video side
 * connects to a device over the network when it is reachable, and reports what a player would:
 * buffering, then the video size and buffering done; no video is decoded or drawn. Snapshots are
 * small PNG files, recordings small MP4 files, at the paths the callers pass. AP-mode calls go to
 * the device whose own Wi-Fi the phone joined. Callbacks reach the app as EventBus events once
 * NativeSetCallBack has run.
 */
public class NativeAgent {
    private static final String LIBRARY = "h4agent";
    private static final NativeAgent instance = new NativeAgent();
    /** How long the player takes from connecting to the first frame. */
    private static final long FIRST_FRAME_MS = 300;

    private final Map<GLSurfaceView, Boolean> views = new WeakHashMap<GLSurfaceView, Boolean>();
    private GLSurfaceView view;
    /** The device the video connection is to, or null. */
    private String gid;
    /** Counts player starts and stops; a scheduled report of an older start is dropped. */
    private int run;
    private boolean playing;
    private int mute = 1;
    private boolean talking;
    /** SD playback: position (seconds), end, speed, paused, minutes reported. */
    private int playbackPos;
    private int playbackEnd;
    private int speed = 1;
    private boolean paused;
    private int pts;
    /** Counts restarts of the position reports (seek, speed change, stop). */
    private int ticks;
    private File recording;
    private long recordingStart;

    public static NativeAgent getInstance() {
        return instance;
    }

    public static void LoadLibraries() {
        try {
            System.loadLibrary(LIBRARY);
        } catch (UnsatisfiedLinkError taken) {
            // A test host may run several app processes in one JVM, each with its own class loader, and a
            // library file binds to one loader only: this loader loads a copy of its own.
            String name = System.mapLibraryName(LIBRARY);
            for (String dir : System.getProperty("java.library.path").split(java.io.File.pathSeparator)) {
                java.io.File file = new java.io.File(dir, name);
                if (file.isFile()) {
                    try {
                        java.io.File copy = java.io.File.createTempFile(LIBRARY, name);
                        copy.deleteOnExit();
                        java.nio.file.Files.copy(file.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        System.load(copy.getPath());
                        return;
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            throw taken;
        }
    }

    public void NativeSetCallBack() {
        Broker.setCallback();
    }

    public void NativeAddMqttClientDIB(String id, String host, int port, String user, String pwd, String clientId,
            String topic) {
        Broker.connect(id, topic);
    }

    public void NativePublishMessage(String id, String topic, String msg) {
        Broker.publish(id, topic, msg);
    }

    public static void destroyMqtt(String gid) {
        Broker.disconnect(gid);
    }

    public static void destroyAllMqtt() {
        Broker.disconnectAll();
    }

    public void FindDevice(String gid) {
        DeviceStub d = Broker.device(gid);
        if (d != null) {
            d.found();
        }
    }

    // ---- the video connection ----

    public synchronized void initABView(GLSurfaceView glSurfaceView) {
        view = glSurfaceView;
        if (glSurfaceView != null && !views.containsKey(glSurfaceView)) {
            views.put(glSurfaceView, Boolean.TRUE);
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(new GLRenderer());
        }
    }

    public void initDevicesABView(String deviceId, GLSurfaceView glSurfaceView) {
        initABView(glSurfaceView);
    }

    public synchronized void onConnect(String deviceId) {
        if (deviceId != null && !deviceId.equals(gid)) {
            stop();
        }
        gid = deviceId;
    }

    public synchronized void onDisConnect() {
        stop();
        stopSave();
        talking = false;
        gid = null;
    }

    public static void avDisConnect() {
        instance.onDisConnect();
    }

    public void onConnectAndStartPlayer(String deviceId) {
        onConnect(deviceId);
        startPlayer();
    }

    public synchronized void startPlayer() {
        stop();
        playing = true;
        start(false);
    }

    public synchronized void stopPlayer() {
        stop();
    }

    public void avStartLive() {
        startPlayer();
    }

    public void avStop() {
        stopPlayer();
    }

    public synchronized void setAudioMute(int mute) {
        this.mute = mute;
    }

    public synchronized void onStartAudio() {
        talking = gid != null;
    }

    public synchronized void onStopAudio() {
        talking = false;
    }

    /**
     * Reports buffering, and once the device's first frame is in, the video size and the end of
     * buffering. A device out of reach leaves the player buffering.
     */
    private void start(final boolean playback) {
        final int myRun = ++run;
        final DeviceStub d = Broker.device(gid);
        Broker.emit(new PlayerEvent(1), 0);
        if (d == null || !d.reachable()) {
            return;
        }
        Broker.run(new Runnable() {
            @Override
            public void run() {
                synchronized (NativeAgent.this) {
                    if (myRun != run || !d.reachable()) {
                        return;
                    }
                    int[] size = d.videoSize();
                    int[] margins = margins(size);
                    Broker.emit(new VideoSizeEvent(size[0], size[1], margins[0], margins[1]), 0);
                    Broker.emit(new PlayerEvent(0), 0);
                    if (playback) {
                        pts = 1;
                        Broker.emit(new PlayerPTSEvent(pts), 0);
                        tick(++ticks);
                    }
                }
            }
        }, FIRST_FRAME_MS);
    }

    /** Margins left and right, top and bottom, when the video is fitted into the view. */
    private int[] margins(int[] size) {
        GLSurfaceView v = view;
        int vw = v == null ? 0 : v.getWidth();
        int vh = v == null ? 0 : v.getHeight();
        if (vw <= 0 || vh <= 0) {
            return new int[]{0, 0};
        }
        float scale = Math.min((float) vw / size[0], (float) vh / size[1]);
        return new int[]{(int) ((vw - size[0] * scale) / 2), (int) ((vh - size[1] * scale) / 2)};
    }

    private void stop() {
        run++;
        ticks++;
        playing = false;
        playbackEnd = 0;
        paused = false;
    }

    private synchronized boolean connected() {
        DeviceStub d = Broker.device(gid);
        return d != null && d.reachable();
    }

    // ---- SD-card playback ----

    public static void avGetPlaybackTimeRange(final int yyyymmdd) {
        DeviceStub d = Broker.device(instance.currentGid());
        if (d instanceof CameraStub && d.reachable()) {
            ArrayList<com.selnevik.ip116.IP116sSdTime> list = ((CameraStub) d).playbackDay(yyyymmdd);
            Broker.emit(new PlayBackEvent(list, list.size()), 100);
        }
    }

    public static void avNotificationHistory(int page, int startYmd, int endYmd) {
        DeviceStub d = Broker.device(instance.currentGid());
        if (d instanceof CameraStub && d.reachable()) {
            ((CameraStub) d).history(page, startYmd, endYmd);
        }
    }

    public static void avPlaybackQuick(int speed) {
        instance.setSpeed(speed);
    }

    private synchronized String currentGid() {
        return gid;
    }

    private synchronized void setSpeed(int s) {
        speed = s > 0 ? s : 1;
        if (playbackEnd > 0 && pts > 0) {
            tick(++ticks);
        }
    }

    public synchronized void startPlayBack(int type, int begin, int end) {
        stop();
        DeviceStub d = Broker.device(gid);
        if (d instanceof CameraStub && !((CameraStub) d).hasRecording(begin, end)) {
            Broker.emit(new PlayerEvent(1), 0);
            return;
        }
        playing = true;
        playbackPos = begin;
        playbackEnd = end;
        pts = 0;
        start(true);
    }

    public synchronized void onPausePlayback() {
        paused = true;
    }

    public synchronized void onResumePlayback() {
        paused = false;
    }

    public synchronized void avSeekPlayback(String deviceId, int sec) {
        if (playbackEnd == 0 || gid == null || !gid.equals(deviceId)) {
            return;
        }
        int end = playbackEnd;
        stop();
        playing = true;
        playbackPos = sec;
        playbackEnd = end;
        pts = 0;
        start(true);
    }

    /** Every minute of recording played (sooner at higher speed) the position is reported. */
    private void tick(final int myTick) {
        Broker.run(new Runnable() {
            @Override
            public void run() {
                synchronized (NativeAgent.this) {
                    if (myTick != ticks || playbackEnd == 0) {
                        return;
                    }
                    if (!paused) {
                        playbackPos += 60;
                        if (playbackPos > playbackEnd) {
                            stop();
                            return;
                        }
                        pts++;
                        Broker.emit(new PlayerPTSEvent(pts), 0);
                    }
                    tick(myTick);
                }
            }
        }, 60000 / speed);
    }

    // ---- pictures and recordings ----

    public void snapshot(String dir, String file) {
        int[] size;
        synchronized (this) {
            DeviceStub d = Broker.device(gid);
            if (d == null || !d.reachable() || !playing) {
                return;
            }
            size = d.videoSize();
        }
        try {
            File f = new File(dir, file);
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(png(size[0] / 8, size[1] / 8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void startSave(String dir, String file) {
        if (recording != null || !playing || !connected()) {
            return;
        }
        try {
            File f = new File(dir, file);
            f.getParentFile().mkdirs();
            DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
            try {
                // ftyp box
                out.writeInt(24);
                out.writeBytes("ftypisom");
                out.writeInt(0x200);
                out.writeBytes("isommp41");
            } finally {
                out.close();
            }
            recording = f;
            recordingStart = System.currentTimeMillis();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void stopSave() {
        if (recording == null) {
            return;
        }
        try {
            // mdat box holding the recorded length in milliseconds
            RandomAccessFile out = new RandomAccessFile(recording, "rw");
            try {
                out.seek(out.length());
                out.writeInt(16);
                out.writeBytes("mdat");
                out.writeLong(System.currentTimeMillis() - recordingStart);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        recording = null;
    }

    /** The picture of a call: the doorbell sends its current frame. */
    public synchronized void avSnapshot() {
        DeviceStub d = Broker.device(gid);
        if (d == null || !d.reachable()) {
            return;
        }
        int[] size = d.videoSize();
        Bitmap bmp = Bitmap.createBitmap(size[0] / 8, size[1] / 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.DKGRAY);
        Broker.emit(new CallSnapEvent(bmp), FIRST_FRAME_MS);
    }

    public synchronized void avAnswer(int accept) {
        DeviceStub d = Broker.device(gid);
        if (d instanceof DoorbellStub) {
            ((DoorbellStub) d).answer(accept);
        }
    }

    /**
     * A packet of a voice message (its length, the sum of its bytes, 1 on the last) for the
     * doorbell at the other end of the video connection; it answers with RecvIOCtrlRESP.
     */
    public synchronized void avSendVoice(final int buflen, final int checkSum, final int finish, byte[] data) {
        final DeviceStub d = Broker.device(gid);
        if (!(d instanceof DoorbellStub) || !d.reachable()) {
            return;
        }
        final byte[] sent = data.clone();
        Broker.run(new Runnable() {
            @Override
            public void run() {
                ((DoorbellStub) d).voicePacket(buflen, checkSum, finish, sent);
            }
        }, 0);
    }

    /** The picture of an alarm on the camera's SD card, shown when it has arrived. */
    public void DisplayImage(final ImageView imageView, String recTime) {
        if (imageView == null || !connected()) {
            return;
        }
        final Bitmap bmp = Bitmap.createBitmap(80, 45, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bmp);
            }
        });
    }

    // ---- AP mode: the device whose own Wi-Fi the phone joined ----

    public void getWifiAndSetTimeZone(String cmd, String timeZoneId) {
        DeviceStub d = Broker.apDevice();
        if (d != null) {
            d.apScan(cmd, timeZoneId);
        }
    }

    public void onGetPasswdFetch(String email, long utcSec) {
        DeviceStub d = Broker.apDevice();
        if (d != null) {
            d.apPassword(email);
        }
    }

    public void sendWiFiSet(int type, String ssid, String password, String authMode, String email) {
        DeviceStub d = Broker.apDevice();
        if (d != null) {
            d.apWifi(ssid, password, authMode);
        }
    }

    /** A small grey PNG of w x h pixels with a soft vertical gradient. */
    private static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            int g = 64 + 96 * y / Math.max(1, h - 1);
            for (int x = 0; x < w; x++) {
                raw.write(g);
                raw.write(g);
                raw.write(g);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}

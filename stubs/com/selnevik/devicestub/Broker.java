package com.selnevik.devicestub;

import com.selnevik.SystemUtility;
import com.selnevik.event.OnConnectCallbackDIB;
import com.selnevik.event.OnDisconnectCallbackDIB;
import com.selnevik.event.OnMessageCallbackDIB;
import com.selnevik.utils.EventBusFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the message broker that the device SDK connects to, and for the network between
 * the phone and the devices. It keeps the sessions the app opened (one per device id, one for the
 * user's e-mail), creates one device stand-in per device id on first contact (kind by the id's
 * prefix: hub, doorbell, camera) and carries messages both ways on one background thread, as the
 * SDK's network thread would. What a device sends reaches the app only while the app holds a
 * session for it and has set the SDK callback.
 */
public class Broker {
    /** Device replies arrive on TOPIC + gid + "/set/" + sub-topic. */
    static final String TOPIC = "00s/01/x/300/";
    static final String USER_TOPIC = "/t0/s2c/";

    private static final ScheduledExecutorService NET = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "device-network");
            t.setDaemon(true);
            return t;
        }
    });

    private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private static final Map<String, DeviceStub> devices = new ConcurrentHashMap<String, DeviceStub>();
    private static volatile boolean callbackSet;
    /** The device whose own Wi-Fi the phone has joined (AP mode), or null. */
    static volatile DeviceStub apDevice;

    public static void setCallback() {
        callbackSet = true;
    }

    /**
     * The device with this id, created on first use; null when the id is of no known kind.
     */
    public static synchronized DeviceStub device(String gid) {
        if (gid == null) {
            return null;
        }
        DeviceStub d = devices.get(gid);
        if (d == null) {
            if (SystemUtility.isH4Device(gid)) {
                d = new HubStub(gid);
            } else if (SystemUtility.isDB20Device(gid)) {
                d = new DoorbellStub(gid);
            } else if (SystemUtility.isIP116Device(gid)) {
                d = new CameraStub(gid);
            } else {
                return null;
            }
            devices.put(gid, d);
        }
        return d;
    }

    public static DeviceStub apDevice() {
        return apDevice;
    }

    /**
     * Opens (or reopens) a session. A device session is answered with the device's online state.
     */
    public static void connect(final String id, final String topic) {
        if (id == null || topic == null) {
            return;
        }
        sessions.put(id, topic);
        if (topic.startsWith(USER_TOPIC)) {
            return;
        }
        final DeviceStub d = device(id);
        if (d == null) {
            return;
        }
        run(new Runnable() {
            @Override
            public void run() {
                post(new OnConnectCallbackDIB(id));
                d.sessionOpened();
            }
        }, 0);
    }

    public static void disconnect(String id) {
        if (id != null && sessions.remove(id) != null) {
            post(new OnDisconnectCallbackDIB(id));
        }
    }

    public static void disconnectAll() {
        List<String> ids = new ArrayList<String>(sessions.keySet());
        for (String id : ids) {
            disconnect(id);
        }
    }

    /**
     * A message the app publishes to a device; it reaches the device only over an open session.
     */
    public static void publish(String id, String topic, final String body) {
        if (id == null || topic == null || body == null || !sessions.containsKey(id)) {
            return;
        }
        final DeviceStub d = device(id);
        if (d == null) {
            return;
        }
        run(new Runnable() {
            @Override
            public void run() {
                d.receive(body);
            }
        }, 0);
    }

    static boolean hasSession(String id) {
        return sessions.containsKey(id);
    }

    /**
     * What a device sends on its set/sub topic.
     */
    static void fromDevice(String gid, String sub, String msg) {
        if (hasSession(gid)) {
            // delivered after the device's current step, when it holds no lock
            emit(new OnMessageCallbackDIB(TOPIC + gid + "/set/" + sub, msg), 0);
        }
    }

    /**
     * What the service sends on the user's topic.
     */
    static void toUser(String email, String msg) {
        String topic = USER_TOPIC + email;
        if (topic.equals(sessions.get(email))) {
            post(new OnMessageCallbackDIB(topic, msg));
        }
    }

    static void post(Object event) {
        if (callbackSet) {
            EventBusFactory.postEvent(event);
        }
    }

    /**
     * An event of the video connection (player state, device messages), posted after delayMs.
     */
    public static void emit(final Object event, long delayMs) {
        run(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        }, delayMs);
    }

    /**
     * Runs on the network thread after delayMs.
     */
    public static void run(final Runnable r, long delayMs) {
        NET.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}

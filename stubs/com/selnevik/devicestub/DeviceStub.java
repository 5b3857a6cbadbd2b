package com.selnevik.devicestub;

import com.selnevik.event.MediaMsgEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for one device behind the message broker (base of the hub, doorbell and camera
 * stand-ins): its id, whether it is on a network or in AP mode (its own Wi-Fi, waiting to be set
 * up), the network it joined, the admin password it handed out and its firmware version.
 */
public abstract class DeviceStub {
    /** The Wi-Fi networks around the devices (what a scan finds): ssid, signal 0..100, security. */
    static final String[][] NETWORKS = {
            {"HomeNet", "82", "WPA2"},
            {"HomeNet-5G", "64", "WPA2"},
            {"Neighbour", "38", "WPA"},
            {"Cafe-Guest", "17", "OPEN"},
    };
    private static final SecureRandom RANDOM = new SecureRandom();

    final String gid;
    boolean apMode;
    /** Restarting (after a firmware update): off the network for a moment. */
    boolean down;
    String ssid = NETWORKS[0][0];
    String adminPassword;
    String fwVersion = "1.0.0";

    DeviceStub(String gid) {
        this.gid = gid;
    }

    /**
     * The user holds the device's reset button: it leaves its network and opens its own Wi-Fi, so
     * the phone can join it for the AP setup (getWifiAndSetTimeZone, onGetPasswdFetch,
     * sendWiFiSet; a hub answers on its LAN side, HubLan). Returns false for an id of no known kind.
     */
    public static boolean startApMode(String gid) {
        final DeviceStub d = Broker.device(gid);
        if (d == null) {
            return false;
        }
        synchronized (d) {
            d.apMode = true;
        }
        Broker.apDevice = d;
        if (d instanceof HubStub) {
            HubLan.listen();
        }
        Broker.run(new Runnable() {
            @Override
            public void run() {
                d.sendOnline();
            }
        }, 0);
        return true;
    }

    /** The device is on a network and powered: the cloud and the video connection reach it. */
    synchronized boolean isOnline() {
        return !apMode && !down;
    }

    /** Reached over the network (on it, powered, not in AP mode): video can connect to it. */
    public boolean reachable() {
        return isOnline();
    }

    /** Width and height of its video. */
    public synchronized int[] videoSize() {
        return new int[]{1280, 720};
    }

    /** The app looked the device up over the network (FindDevice). */
    public void found() {
    }

    void setTimeZone(String id) {
    }

    /** The time zone the device keeps. */
    TimeZone timeZone() {
        return TimeZone.getDefault();
    }

    /**
     * The device alarms: it pushes {itemEvent, itemName, timeStamp (epoch s), timeZone (its zone's
     * standard offset, +hh:mm), dst ("1" in summer time)} on sub-topic 101 of its session.
     */
    void pushAlarm(String itemEvent, String itemName) {
        TimeZone tz = timeZone();
        long now = System.currentTimeMillis() / 1000;
        int raw = tz.getRawOffset() / 60000;
        try {
            Broker.fromDevice(gid, "101", new JSONObject().put("itemEvent", itemEvent).put("itemName", itemName)
                    .put("timeStamp", now).put("timeZone", String.format(Locale.ROOT, "%s%02d:%02d", raw < 0 ? "-" : "+",
                            Math.abs(raw) / 60, Math.abs(raw) % 60))
                    .put("dst", tz.inDaylightTime(new Date(now * 1000)) ? "1" : "0").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * AP mode: the phone on the device's own Wi-Fi asks for the networks the device sees and
     * gives it the phone's time zone. The device answers with its id and its scan.
     */
    public void apScan(String cmd, String timeZoneId) {
        if (!inApMode()) {
            return;
        }
        setTimeZone(timeZoneId);
        try {
            Broker.emit(new MediaMsgEvent(media(new JSONObject().put("action", cmd).put("device_id", gid)
                    .put("scan_result_array", scan("ssid", "rssi", "auth_mode")))), 300);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** AP mode: the device hands out a new admin password for the account adding it. */
    public void apPassword(String email) {
        if (!inApMode()) {
            return;
        }
        try {
            Broker.emit(new MediaMsgEvent(media(new JSONObject().put("action", "passwd_fetch")
                    .put("passwd", newAdminPassword()))), 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** AP mode: the device takes the network to join, confirms, and goes onto that network. */
    public void apWifi(String newSsid, String password, String authMode) {
        if (!inApMode() || newSsid == null || newSsid.length() == 0) {
            return;
        }
        try {
            Broker.emit(new MediaMsgEvent(media(new JSONObject().put("action", "wifi_config").put("result", "OK")
                    .put("ssid", newSsid))), 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        joinNetwork(newSsid);
    }

    private synchronized boolean inApMode() {
        return apMode && Broker.apDevice == this;
    }

    /** {"message":{"response":response}}, as the device sends over the video connection. */
    static String media(JSONObject response) throws JSONException {
        return new JSONObject().put("message", new JSONObject().put("response", response)).toString();
    }

    /** The sub-topic its replies go on. */
    abstract String subTopic();

    /** A message the app published to the device (on the network thread). */
    abstract void receive(String body);

    void sessionOpened() {
        sendOnline();
    }

    void sendOnline() {
        send("{\"msg\":\"online\",\"param\":\"" + (isOnline() ? "1" : "0") + "\"}");
    }

    void send(String msg) {
        Broker.fromDevice(gid, subTopic(), msg);
    }

    /** Sends {"message":{"subject":subject,"response":response}}. */
    void reply(String subject, JSONObject response) {
        try {
            JSONObject message = new JSONObject();
            message.put("type", "broadcast");
            message.put("from", gid);
            message.put("subject", subject);
            message.put("response", response);
            send(new JSONObject().put("message", message).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The admin password the device hands out in AP mode; '/' can occur, as in base64.
     */
    synchronized String newAdminPassword() {
        adminPassword = randomToken(12);
        return adminPassword;
    }

    static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return java.util.Base64.getEncoder().encodeToString(b);
    }

    /**
     * Restarts after a firmware update: off the network for a moment, then back online.
     */
    void restart() {
        synchronized (this) {
            down = true;
        }
        sendOnline();
        Broker.run(new Runnable() {
            @Override
            public void run() {
                synchronized (DeviceStub.this) {
                    down = false;
                }
                sessionOpened();
            }
        }, 1500);
    }

    /**
     * Joins the network it was given, leaves AP mode and comes online again after a short
     * restart.
     */
    void joinNetwork(String newSsid) {
        synchronized (this) {
            if (newSsid != null && newSsid.length() != 0) {
                ssid = newSsid;
            }
            apMode = false;
        }
        if (Broker.apDevice == this) {
            Broker.apDevice = null;
        }
        Broker.run(new Runnable() {
            @Override
            public void run() {
                sendOnline();
            }
        }, 1000);
    }

    /** Signal 0..100 of the network it is on. */
    synchronized int signal() {
        for (String[] n : NETWORKS) {
            if (n[0].equals(ssid)) {
                return Integer.parseInt(n[1]);
            }
        }
        return 70;
    }

    static JSONArray scan(String ssidKey, String signalKey, String authKey) {
        JSONArray list = new JSONArray();
        try {
            for (String[] n : NETWORKS) {
                list.put(new JSONObject().put(ssidKey, n[0]).put(signalKey, Integer.parseInt(n[1])).put(authKey, n[2]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The version of a firmware image, read from its file name (e.g. .../db20_1.2.3.bin gives
     * 1.2.3); the current version when the name carries none.
     */
    static String versionOf(String url, String current) {
        if (url == null) {
            return current;
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        Matcher m = Pattern.compile("\\d+(\\.\\d+)+").matcher(name);
        String found = null;
        while (m.find()) {
            found = m.group();
        }
        return found != null ? found : current;
    }

    static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }
}

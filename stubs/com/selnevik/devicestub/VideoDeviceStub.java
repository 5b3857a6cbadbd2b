package com.selnevik.devicestub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the message side of a video device (base of the doorbell and camera stand-ins):
 * requests come as {"message":{"subject":"video","request":{"action":..}}} on .../post/111,
 * replies go out on .../set/111 as {"message":{"subject":"video","response":{"action":..,
 * "result":"OK",..}}} carrying the status keys the request changed. It keeps its status (the
 * keys the screens read from the cache: rssi, video_mode, fw_version ...) and reports all of it
 * when the app finds it (FindDevice) or asks for get_device_info.
 */
public abstract class VideoDeviceStub extends DeviceStub {
    final Map<String, String> status = new LinkedHashMap<String, String>();

    VideoDeviceStub(String gid) {
        super(gid);
        status.put("video_mode", "1");
        status.put("video_freq", "0");
        status.put("date_format", "0");
        status.put("timezone", TimeZone.getDefault().getID());
        status.put("pir_sn_mode", "1");
        status.put("pir_tm_state", "0");
        status.put("pir_start_tm", "0");
        status.put("pir_end_tm", "0");
        status.put("pir_sensitivity", "1");
        status.put("fw_dl_inprogress", "0");
        status.put("fw_dl_percentage", "0");
    }

    /** A setting the device now holds (as it would report it; "ssid": the network it is on), or null for no such device. */
    public static String setting(String gid, String key) {
        DeviceStub d = Broker.device(gid);
        if (!(d instanceof VideoDeviceStub)) {
            return null;
        }
        synchronized (d) {
            return key.equals("ssid") ? d.ssid : ((VideoDeviceStub) d).status.get(key);
        }
    }

    @Override
    String subTopic() {
        return "111";
    }

    /** The status key a request field sets (most fields are stored under their own name). */
    String key(String action, String field) {
        if (field.equals("format_type")) {
            return "date_format";
        }
        if (field.equals("state")) {
            if (action.equals("pir_sensor_switch")) {
                return "pir_sn_mode";
            }
            return action;
        }
        return field;
    }

    /**
     * Actions of one kind of device; returns false when it does not know the action.
     */
    abstract boolean special(String action, JSONObject request, JSONObject r) throws JSONException;

    /** After a request changed the status (e.g. the moment privacy mode went on); the reply r carries what else it changed. */
    void changed(String action, JSONObject r) throws JSONException {
    }

    @Override
    synchronized void receive(String body) {
        JSONObject o = parse(body);
        JSONObject message = o == null ? null : o.optJSONObject("message");
        JSONObject request = message == null ? null : message.optJSONObject("request");
        if (request == null || !isOnline()) {
            return;
        }
        String action = request.optString("action");
        try {
            JSONObject r = new JSONObject().put("action", action);
            if (action.equals("get_device_info")) {
                putStatus(r);
            } else if (action.equals("fw_up")) {
                firmware(request.optString("fw_url"));
                return;
            } else if (action.equals("wifi_scan")) {
                r.put("scan_result_array", scan("ssid", "rssi", "auth_mode"));
            } else if (action.equals("wifi_config")) {
                r.put("result", "OK");
                reply("video", r);
                joinNetwork(request.optString("ssid"));
                return;
            } else if (!special(action, request, r)) {
                Iterator<?> keys = request.keys();
                while (keys.hasNext()) {
                    String field = keys.next().toString();
                    if (!field.equals("action")) {
                        String k = key(action, field);
                        status.put(k, request.getString(field));
                        r.put(k, status.get(k));
                    }
                }
                changed(action, r);
                r.put("result", "OK");
            }
            reply("video", r);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    synchronized void putStatus(JSONObject r) throws JSONException {
        status.put("rssi", "" + signal());
        status.put("fw_version", fwVersion);
        for (Map.Entry<String, String> e : status.entrySet()) {
            r.put(e.getKey(), e.getValue());
        }
    }

    @Override
    public synchronized int[] videoSize() {
        String mode = status.get("video_mode");
        if ("0".equals(mode)) {
            return new int[]{640, 360};
        }
        if ("2".equals(mode)) {
            return new int[]{1920, 1080};
        }
        return new int[]{1280, 720};
    }

    @Override
    public void found() {
        Broker.run(new Runnable() {
            @Override
            public void run() {
                reportStatus();
            }
        }, 0);
    }

    /** The device was found over the network: it reports its whole status. */
    void reportStatus() {
        if (!isOnline()) {
            return;
        }
        try {
            JSONObject r = new JSONObject().put("action", "get_device_info");
            putStatus(r);
            reply("video", r);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Downloads in ten steps, installs, restarts with the version the image carries. */
    private void firmware(final String url) {
        for (int i = 1; i <= 10; i++) {
            final int percent = i * 10;
            Broker.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject r = new JSONObject().put("action", "fw_up");
                        synchronized (VideoDeviceStub.this) {
                            status.put("fw_dl_inprogress", "1");
                            status.put("fw_dl_percentage", "" + percent);
                            r.put("fw_dl_inprogress", "1").put("fw_dl_percentage", "" + percent);
                        }
                        reply("video", r);
                        if (percent == 100) {
                            synchronized (VideoDeviceStub.this) {
                                fwVersion = versionOf(url, fwVersion);
                                status.put("fw_dl_inprogress", "0");
                                status.put("fw_dl_percentage", "0");
                            }
                            restart();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 300L * i);
        }
    }

    /** The time zone the device keeps (AP setup and timezone_set). */
    synchronized TimeZone timeZone() {
        return TimeZone.getTimeZone(status.get("timezone"));
    }

    @Override
    synchronized void setTimeZone(String id) {
        if (id != null && id.length() != 0) {
            status.put("timezone", id);
        }
    }
}

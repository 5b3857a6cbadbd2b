package com.selnevik.devicestub;

import com.selnevik.event.MediaMsgEvent;
import com.selnevik.ip116.IP116sSdTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Stand-in for an IP116 camera (ids 0001..) as the app reaches it: its message side (see
 * VideoDeviceStub) with the camera's own settings (privacy mode, mirror/flip, LED), and its SD
 * card: it records every minute since it started or since the card was formatted, marks the
 * minutes in which motion was detected (motion, called from outside as a person walking by
 * would), keeps those alarms as its history, and answers the day's time range and the history
 * pages over the video connection.
 */
public class CameraStub extends VideoDeviceStub {
    static final long SD_CAPACITY = 31914983424L;
    /** What one recorded minute takes on the card. */
    static final long BYTES_PER_MINUTE = 12L * 1024 * 1024;
    static final int PAGE = 10;

    private long recordingSince = System.currentTimeMillis() / 1000 / 60 * 60;
    private final List<Long> motions = new ArrayList<Long>();

    CameraStub(String gid) {
        super(gid);
        status.put("priv_mode", "0");
        status.put("priv_on_sec", "0");
        status.put("mirror_state", "0");
        status.put("flip_state", "0");
        status.put("led_sw", "1");
        status.put("led_enable", "1");
        status.put("sd_card_state", "1");
        status.put("sd_card_cap", "" + SD_CAPACITY);
        status.put("sd_record_round", "1");
    }

    @Override
    String key(String action, String field) {
        if (field.equals("state") && action.equals("led_switch")) {
            return "led_sw";
        }
        return super.key(action, field);
    }

    @Override
    void changed(String action, JSONObject r) throws JSONException {
        if (action.equals("led_switch")) {
            status.put("led_enable", status.get("led_sw"));
            r.put("led_enable", status.get("led_enable"));
        } else if (action.equals("priv_mode") && !"0".equals(status.get("priv_mode"))) {
            status.put("priv_on_sec", "" + System.currentTimeMillis() / 1000);
            r.put("priv_on_sec", status.get("priv_on_sec"));
        }
    }

    @Override
    boolean special(String action, JSONObject request, JSONObject r) throws JSONException {
        if (action.equals("sd_format")) {
            recordingSince = System.currentTimeMillis() / 1000 / 60 * 60;
            motions.clear();
            r.put("result", "OK").put("sd_card_rest", sdRest());
            return true;
        }
        return false;
    }

    @Override
    synchronized void putStatus(JSONObject r) throws JSONException {
        status.put("sd_card_rest", sdRest());
        super.putStatus(r);
    }

    private String sdRest() {
        long minutes = (System.currentTimeMillis() / 1000 - recordingSince) / 60 + 1;
        return "" + Math.max(0, SD_CAPACITY - minutes * BYTES_PER_MINUTE);
    }

    /**
     * Motion in front of the camera: with its motion sensor on, it records an alarm now and pushes
     * it (itemEvent A0) on sub-topic 101.
     * Returns false for an id that is no camera or when the sensor is off.
     */
    public static boolean motion(String gid) {
        DeviceStub d = Broker.device(gid);
        if (!(d instanceof CameraStub)) {
            return false;
        }
        CameraStub c = (CameraStub) d;
        synchronized (c) {
            if (!"1".equals(c.status.get("pir_sn_mode"))) {
                return false;
            }
            c.motions.add(System.currentTimeMillis() / 1000);
        }
        c.pushAlarm("A0", "");
        return true;
    }

    /** A setting the camera holds (what its status reports under that key), or null. */
    public static String setting(String gid, String key) {
        DeviceStub d = Broker.device(gid);
        if (!(d instanceof CameraStub)) {
            return null;
        }
        synchronized (d) {
            return ((CameraStub) d).status.get(key);
        }
    }

    /** The recorded minutes of a day (yyyymmdd) in the camera's time zone. */
    public synchronized ArrayList<IP116sSdTime> playbackDay(int ymd) {
        ArrayList<IP116sSdTime> list = new ArrayList<IP116sSdTime>();
        Calendar day = Calendar.getInstance(timeZone());
        day.clear();
        day.set(ymd / 10000, ymd / 100 % 100 - 1, ymd % 100);
        long dayStart = day.getTimeInMillis() / 1000;
        long now = System.currentTimeMillis() / 1000;
        for (int m = 0; m < 1440; m++) {
            long t = dayStart + m * 60L;
            if (t >= recordingSince && t <= now) {
                list.add(new IP116sSdTime((int) t, m + 1, motionIn(t) ? "02" : "01"));
            }
        }
        return list;
    }

    /** Whether anything is recorded between begin and end (seconds). */
    public synchronized boolean hasRecording(int begin, int end) {
        long now = System.currentTimeMillis() / 1000;
        return end >= recordingSince && begin <= now;
    }

    private boolean motionIn(long minuteStart) {
        for (long t : motions) {
            if (t >= minuteStart && t < minuteStart + 60) {
                return true;
            }
        }
        return false;
    }

    /**
     * A page of the alarm history between two days (yyyymmdd, or -1 for no bound), newest first:
     * the reply to the request, then the page, as the camera sends them over the video
     * connection.
     */
    public void history(final int page, int startYmd, int endYmd) {
        final List<String> out = new ArrayList<String>();
        try {
            synchronized (this) {
                TimeZone tz = timeZone();
                List<Long> found = new ArrayList<Long>();
                for (int i = motions.size() - 1; i >= 0; i--) {
                    long t = motions.get(i);
                    int ymd = ymd(t, tz);
                    if ((startYmd < 0 || ymd >= startYmd) && (endYmd < 0 || ymd <= endYmd)) {
                        found.add(t);
                    }
                }
                int pages = Math.max(1, (found.size() + PAGE - 1) / PAGE);
                boolean ok = page >= 0 && page < pages;
                out.add(media(new JSONObject().put("action", "history_record_req").put("result", ok ? "OK" : "FAIL")));
                if (ok) {
                    JSONArray items = new JSONArray();
                    for (int i = page * PAGE; i < found.size() && i < (page + 1) * PAGE; i++) {
                        long t = found.get(i);
                        int offset = tz.getOffset(t * 1000);
                        int dst = tz.inDaylightTime(new java.util.Date(t * 1000)) ? 1 : 0;
                        int raw = offset - dst * tz.getDSTSavings();
                        items.put(new JSONObject().put("index", i).put("zone_dst", dst)
                                .put("zone_hour", raw / 3600000).put("zone_minute", Math.abs(raw / 60000 % 60))
                                .put("rec_time", t).put("rec_state", 1).put("rec_offset", t % 60 + 1));
                    }
                    out.add(media(new JSONObject().put("action", "history_record_resp").put("page_index", page)
                            .put("content_num", items.length()).put("total_num", found.size())
                            .put("final_page", page == pages - 1 ? 1 : 0).put("his_array", items)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (String m : out) {
            Broker.emit(new MediaMsgEvent(m), 100);
        }
    }

    private static int ymd(long sec, TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        c.setTimeInMillis(sec * 1000);
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}

package com.selnevik.devicestub;

import com.selnevik.SystemUtility;
import com.selnevik.event.RecvIOCtrlRESP;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for a DB20 video doorbell (ids 0104..) as the app reaches it: its message side (see
 * VideoDeviceStub) with the doorbell's own settings (night vision, tamper switch, chime, mains
 * power and battery, voice message switch and when it plays), a ring (ring, called from outside
 * as a visitor would), the state of a call (answered or declined) and the voice message it
 * receives packet by packet over the video connection.
 */
public class DoorbellStub extends VideoDeviceStub {
    /** 1 while a call is answered, 0 once declined or hung up. */
    int answered;
    /** The packets of the voice message taken so far, and the last message received whole. */
    private final ByteArrayOutputStream voiceParts = new ByteArrayOutputStream();
    private byte[] voice;
    /** Line noise: the next packet arrives with one byte changed. */
    private boolean noise;

    DoorbellStub(String gid) {
        super(gid);
        status.put("power_type", "AC");
        status.put("power_value", "100");
        status.put("tamper_sw", "1");
        status.put("night_on_state", "2");
        status.put("ring_index", "0");
        status.put("voice_msg_state", "0");
        status.put("voice_msg_index", "0");
    }

    @Override
    String key(String action, String field) {
        if (field.equals("state")) {
            if (action.equals("night_on")) {
                return "night_on_state";
            }
            if (action.equals("tamper_sw_set")) {
                return "tamper_sw";
            }
        }
        return super.key(action, field);
    }

    /**
     * A visitor presses the button: the doorbell rings and pushes the call (itemEvent 35) on
     * sub-topic 101. Returns false for an id that is no doorbell.
     */
    public static boolean ring(String gid) {
        DeviceStub d = Broker.device(gid);
        if (!(d instanceof DoorbellStub)) {
            return false;
        }
        d.pushAlarm("35", "");
        return true;
    }

    /** The app answered (1) or declined (0) the call. */
    public synchronized void answer(int accept) {
        answered = accept == 1 ? 1 : 0;
    }

    /**
     * A visitor presses the button (itemEvent "35") or the sensor sees motion ("36"): the doorbell
     * records the event at the cloud (POST /device/alarm) and reports it on its alarm topic (101).
     * Returns false when it is not a doorbell on the network or the cloud refused the event.
     */
    public static boolean event(String gid, String itemEvent) {
        final DeviceStub d = Broker.device(gid);
        if (!(d instanceof DoorbellStub) || !d.isOnline()) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SystemUtility.reach("https://cloud.example/device/alarm")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            OutputStream out = c.getOutputStream();
            out.write(new JSONObject().put("deviceID", gid).put("itemEvent", itemEvent).put("timeStamp", "" + now)
                    .toString().getBytes("UTF-8"));
            out.close();
            if (!new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"status\":200")) {
                return false;
            }
            final String push = new JSONObject().put("itemEvent", itemEvent).put("timeStamp", now).put("dst", "0").toString();
            Broker.run(new Runnable() {
                @Override
                public void run() {
                    Broker.fromDevice(d.gid, "101", push);
                }
            }, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The battery runs down (or is charged) to percent: the doorbell reports its status again. */
    public static void battery(String gid, int percent) {
        DeviceStub d = Broker.device(gid);
        if (d instanceof DoorbellStub) {
            synchronized (d) {
                ((DoorbellStub) d).status.put("power_value", "" + percent);
            }
            d.found();
        }
    }

    /**
     * A packet of the voice message as it arrived: taken (answer 0) when its length and the sum
     * of its bytes match what was sent with it, refused (answer 1) otherwise. The last packet
     * (finish 1) completes the message.
     */
    public synchronized void voicePacket(int buflen, int checkSum, int finish, byte[] data) {
        if (noise && data.length > 0) {
            noise = false;
            data[data.length / 2] ^= (byte) 0xff;
        }
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        int result = 1;
        if (buflen == data.length && sum == checkSum) {
            result = 0;
            voiceParts.write(data, 0, data.length);
            if (finish == 1) {
                voice = voiceParts.toByteArray();
                voiceParts.reset();
            }
        }
        Broker.emit(new RecvIOCtrlRESP(result), 0);
    }

    /** The voice message the doorbell last received whole, or null. */
    public static byte[] voiceMessage(String gid) {
        DeviceStub d = Broker.device(gid);
        if (!(d instanceof DoorbellStub)) {
            return null;
        }
        synchronized (d) {
            return ((DoorbellStub) d).voice;
        }
    }

    /** Noise on the line: the next voice packet reaches the doorbell with one byte changed. */
    public static void lineNoise(String gid) {
        DeviceStub d = Broker.device(gid);
        if (d instanceof DoorbellStub) {
            synchronized (d) {
                ((DoorbellStub) d).noise = true;
            }
        }
    }

    @Override
    boolean special(String action, JSONObject request, JSONObject r) {
        return false;
    }
}

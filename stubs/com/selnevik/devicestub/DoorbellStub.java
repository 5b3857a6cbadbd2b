package com.selnevik.devicestub;

import org.json.JSONObject;

/**
 * Stand-in for a DB20 video doorbell (ids 0104..) as the app reaches it: its message side (see
 * VideoDeviceStub) with the doorbell's own settings (night vision, tamper switch, chime, mains
 * power and battery), a ring (ring, called from outside as a visitor would) and the state of a
 * call (answered or declined).
 */
public class DoorbellStub extends VideoDeviceStub {
    /** 1 while a call is answered, 0 once declined or hung up. */
    int answered;

    DoorbellStub(String gid) {
        super(gid);
        status.put("power_type", "AC");
        status.put("power_value", "100");
        status.put("tamper_sw", "1");
        status.put("night_on_state", "2");
        status.put("ring_index", "0");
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

    @Override
    boolean special(String action, JSONObject request, JSONObject r) {
        return false;
    }
}

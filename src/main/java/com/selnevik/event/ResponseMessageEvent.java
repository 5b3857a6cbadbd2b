package com.selnevik.event;

/**
 * A device reply handed to the open H4 or DB20 screen, with the raw message text.
 */
public class ResponseMessageEvent {
    private String mDeviceId;
    private String mMsg;

    public ResponseMessageEvent(String deviceId, String msg) {
        mDeviceId = deviceId;
        mMsg = msg;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getMsg() {
        return mMsg;
    }
}

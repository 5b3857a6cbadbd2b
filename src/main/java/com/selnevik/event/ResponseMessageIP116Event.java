package com.selnevik.event;

/**
 * A reply from the open IP116 camera. Its values are already in the memory cache under the device
 * id, so subscribers read only the id.
 */
public class ResponseMessageIP116Event {
    private String mDeviceId;
    private String mMsg;

    public ResponseMessageIP116Event(String deviceId, String msg) {
        mDeviceId = deviceId;
        mMsg = msg;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}

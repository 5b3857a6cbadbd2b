package com.selnevik.event;

/**
 * Asks PushMsgService to open the MQTT session of one device on the given server address.
 */
public class LoginMessage {
    private String mDeviceId;
    private String mIP;

    public LoginMessage(String deviceId, String ip) {
        mDeviceId = deviceId;
        mIP = ip;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getIP() {
        return mIP;
    }
}

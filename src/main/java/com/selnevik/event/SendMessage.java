package com.selnevik.event;

/**
 * A command body for PushMsgService to publish to the device's post topic.
 */
public class SendMessage {
    private String mDeviceId;
    private String mBody;

    public SendMessage(String to, String body) {
        mDeviceId = to;
        mBody = body;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getBody() {
        return mBody;
    }
}

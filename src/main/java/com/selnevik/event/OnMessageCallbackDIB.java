package com.selnevik.event;

/**
 * One message from a device or user MQTT session: the topic it arrived on and its body.
 */
public class OnMessageCallbackDIB {
    private String mTopic;
    private String mMsg;

    public OnMessageCallbackDIB(String topic, String msg) {
        mTopic = topic;
        mMsg = msg;
    }

    public String getTopic() {
        return mTopic;
    }

    public String getMsg() {
        return mMsg;
    }
}

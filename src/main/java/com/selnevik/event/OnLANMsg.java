/*
 * Holds a topic string and a message string, set once in the constructor and read through two
 * getters.
 */
package com.selnevik.event;

//局域网的消息主题

public class OnLANMsg {
    private String mTopic;
    private String mMsg;
    public OnLANMsg(String topic, String msg) {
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

package com.selnevik.event;

/**
 * A JSON message a device sends over the video connection, e.g. the Wi-Fi scan of a device in AP
 * mode or a page of its alarm history.
 */
public class MediaMsgEvent {
    private String msg;

    public MediaMsgEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}

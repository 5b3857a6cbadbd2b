package com.selnevik.event;

/**
 * An IO-control reply of the video SDK: the device's answer to a request sent over the video
 * connection, e.g. a packet of a voice message (result 0 taken, otherwise refused).
 */
public class RecvIOCtrlRESP {
    private int result;

    public RecvIOCtrlRESP(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}

package com.selnevik.event;

/**
 * A DB20 reply to timezone_set; subscribers read the raw text from the public field.
 */
public class TimeSynchronizeEvent {
    public String msg;

    public TimeSynchronizeEvent(String msg) {
        this.msg = msg;
    }
}

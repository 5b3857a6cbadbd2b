package com.selnevik.event;

/**
 * Posted once a minute on the system time tick.
 */
public class UpdateTimeEvent {

    public UpdateTimeEvent() {
        super();
    }
}

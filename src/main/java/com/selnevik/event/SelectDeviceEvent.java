package com.selnevik.event;

/**
 * A hub was picked in the menu; the cached H4 gid names it.
 */
public class SelectDeviceEvent {

    public SelectDeviceEvent() {
        super();
    }
}

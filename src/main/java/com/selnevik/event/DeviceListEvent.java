package com.selnevik.event;

/**
 * The account's device list or a device's state changed; subscribers reread AccountManager.
 */
public class DeviceListEvent {

    public DeviceListEvent() {
        super();
    }
}

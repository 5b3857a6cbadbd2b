package com.selnevik.event;

/**
 * A DB20 doorbell finished its Wi-Fi setup.
 */
public class DB20WifiSetEvent {

    public DB20WifiSetEvent() {
        super();
    }
}

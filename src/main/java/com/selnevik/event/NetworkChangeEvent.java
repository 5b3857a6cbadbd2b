package com.selnevik.event;

/**
 * The phone's network connection changed; isConnected tells whether it now has one.
 */
public class NetworkChangeEvent {
    public boolean isConnected;

    public NetworkChangeEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}

package com.selnevik.event;

/**
 * The message session of a device (gid) is closed.
 */
public class OnDisconnectCallbackDIB {
    private String gid;

    public OnDisconnectCallbackDIB(String gid) {
        this.gid = gid;
    }

    public String getGid() {
        return gid;
    }
}

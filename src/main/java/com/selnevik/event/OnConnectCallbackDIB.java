package com.selnevik.event;

/**
 * The message session of a device (gid) is connected.
 */
public class OnConnectCallbackDIB {
    private String gid;

    public OnConnectCallbackDIB(String gid) {
        this.gid = gid;
    }

    public String getGid() {
        return gid;
    }
}

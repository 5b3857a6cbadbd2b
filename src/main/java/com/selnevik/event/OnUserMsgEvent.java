package com.selnevik.event;

/**
 * An account message for the screen in front, e.g. "acc_login" when the account signed in on
 * another phone.
 */
public class OnUserMsgEvent {
    private String mMsg;

    public OnUserMsgEvent(String msg) {
        mMsg = msg;
    }
}

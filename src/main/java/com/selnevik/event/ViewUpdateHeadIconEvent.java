package com.selnevik.event;

/**
 * The user's nickname or photo changed.
 */
public class ViewUpdateHeadIconEvent {

    public ViewUpdateHeadIconEvent() {
        super();
    }
}

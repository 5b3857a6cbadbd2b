package com.selnevik.event;

/**
 * true asks the main screen to open the hub network setup.
 */
public class HavedAw1Event {
    private boolean mAw1;

    public HavedAw1Event(boolean aw1) {
        mAw1 = aw1;
    }

    public boolean getAw1() {
        return mAw1;
    }
}

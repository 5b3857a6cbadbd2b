package com.selnevik.event;

import com.selnevik.ip116.IP116sSdTime;

import java.util.ArrayList;

/**
 * The recorded minutes of one day on the camera's SD card, in time order, and their number.
 */
public class PlayBackEvent {
    private ArrayList<IP116sSdTime> sdTime;
    private int count;

    public PlayBackEvent(ArrayList<IP116sSdTime> sdTime, int count) {
        this.sdTime = sdTime;
        this.count = count;
    }

    public ArrayList<IP116sSdTime> getSDTime() {
        return sdTime;
    }

    public int getCount() {
        return count;
    }
}

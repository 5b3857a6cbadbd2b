package com.selnevik.event;

/**
 * Playback position of an SD-card recording: 1 at the start, then the minutes played since.
 */
public class PlayerPTSEvent {
    private int pts;

    public PlayerPTSEvent(int pts) {
        this.pts = pts;
    }

    public int getPTS() {
        return pts;
    }
}

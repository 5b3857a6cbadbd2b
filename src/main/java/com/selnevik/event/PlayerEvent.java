package com.selnevik.event;

/**
 * Player state from the video SDK: buffering 1 while no frame arrives, 0 once frames arrive,
 * 2 when playback time is reported.
 */
public class PlayerEvent {
    private int buffering;

    public PlayerEvent(int buffering) {
        this.buffering = buffering;
    }

    public int getBuffering() {
        return buffering;
    }
}

package com.selnevik.event;

/**
 * Size of the decoded video (w x h) and the margins left around it in the view (tranW, tranH).
 */
public class VideoSizeEvent {
    private int w;
    private int h;
    private int tranW;
    private int tranH;

    public VideoSizeEvent(int w, int h, int tranW, int tranH) {
        this.w = w;
        this.h = h;
        this.tranW = tranW;
        this.tranH = tranH;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public int getTranW() {
        return tranW;
    }

    public int getTranH() {
        return tranH;
    }
}

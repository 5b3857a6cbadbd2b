/*
 * Carries one Bitmap snapshot as an event payload, returned unchanged by getBmp.
 */
package com.selnevik.event;

import android.graphics.Bitmap;

public class CallSnapEvent {
    private Bitmap bmp;
    public CallSnapEvent(Bitmap bmp) {
        this.bmp = bmp;
    }

    public Bitmap getBmp() {
        return bmp;
    }
}

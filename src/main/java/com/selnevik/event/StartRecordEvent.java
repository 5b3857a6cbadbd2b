package com.selnevik.event;

import android.widget.TextView;

/**
 * One tick of a running timer; carries the label that shows the count.
 */
public class StartRecordEvent {
    private TextView timingView;

    public StartRecordEvent(TextView timingView) {
        this.timingView = timingView;
    }

    public TextView getTimingView() {
        return timingView;
    }
}

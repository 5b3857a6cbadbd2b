package com.selnevik.H4bean;

import android.app.Activity;

import com.selnevik.ip116.view.ICalenderCallback;
import com.selnevik.ip116.view.P70Calender;

/**
 * The hub's day-range calendar (records, share periods): the camera's calendar, plus a switch
 * for whether days after today may be picked and a tag the caller uses to tell its pickers apart.
 */
public class H4Calender extends P70Calender {

    private int mTag;

    /** Months are 1-12; -1 stands for a part not picked yet. */
    public H4Calender(Activity activity, ICalenderCallback callback, int beginDay, int beginMonth, int beginYear,
                      int endDay, int endMonth, int endYear) {
        super(activity, callback, beginDay, beginMonth, beginYear, endDay, endMonth, endYear);
    }

    public void setCanChooseLatterDay(boolean canChooseLatterDay) {
        mCanChooseLatterDay = canChooseLatterDay;
        showMonth();
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        mTag = tag;
    }
}

package com.selnevik.db20.view;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.selnevik.ip116.view.P70Calender;

import java.util.Calendar;

/**
 * Bottom popup with a month calendar for picking a day range of the doorbell's history: the
 * camera's calendar (P70Calender) with the month grid drawn by CalendarGridViewAdapter. Days after
 * today cannot be picked.
 */
public class DB20Calender extends P70Calender {

    /** Months are 1-12; -1 for a day, month or year not picked yet. */
    public DB20Calender(Activity activity, final ICalenderCallback callback, int beginDay, int beginMonth,
                        int beginYear, int endDay, int endMonth, int endYear) {
        super(activity, callback, beginDay, beginMonth, beginYear, endDay, endMonth, endYear);
    }

    @Override
    protected BaseAdapter newAdapter() {
        // The adapter takes Calendar months (0-11) and years since 1900, as Date gives them.
        int endMonth = mEndDay == -1 ? mBeginMonth : mEndMonth;
        int endYear = mEndDay == -1 ? mBeginYear : mEndYear;
        return new CalendarGridViewAdapter(mActivity, this, (Calendar) mShown.clone(),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH), mBeginDay, mEndDay,
                mBeginMonth == -1 ? -1 : mBeginMonth - 1, endMonth == -1 ? -1 : endMonth - 1,
                mBeginYear == -1 ? -1 : mBeginYear - 1900, endYear == -1 ? -1 : endYear - 1900);
    }
}

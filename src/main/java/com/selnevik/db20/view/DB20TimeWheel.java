package com.selnevik.db20.view;

import android.app.Activity;

import com.meltazo.h4plus.R;
import com.selnevik.db20.fragment.DB20TimeFragment;

/**
 * Date order picker of the doorbell: 0 = year/month/day, 1 = month/day/year, 2 = day/month/year,
 * labelled with the localized words. The pick goes to DB20TimeFragment.onBirthCallBack.
 */
public class DB20TimeWheel extends DB20WheelPopupWindow {

    private final DB20TimeFragment mFragment;

    public DB20TimeWheel(Activity activity, DB20TimeFragment fragment) {
        super(activity, formats(activity), 0);
        mFragment = fragment;
    }

    private static String[] formats(Activity activity) {
        String year = activity.getResources().getString(R.string.selnevik_year);
        String month = activity.getResources().getString(R.string.selnevik_month);
        String day = activity.getResources().getString(R.string.selnevik_day);
        return new String[] {
                year + " / " + month + " / " + day,
                month + " / " + day + " / " + year,
                day + " / " + month + " / " + year };
    }

    /** Shows the given format as picked. */
    public void setSelection(int index) {
        mWheel.setSelection(index);
    }

    @Override
    void onSubmit(int position, String item) {
        mFragment.onBirthCallBack(position, item);
    }
}

/*
 * Two-row wheel for the video's mains frequency; the labels come from string resources in the
 * order 50 Hz, 60 Hz, so position 0 means 50 Hz and 1 means 60 Hz.
 */
package com.selnevik.db20.view;

import android.app.Activity;

import com.meltazo.h4plus.R;
import com.selnevik.db20.fragment.DB20OtherFragment;

/**
 * Mains frequency picker of the doorbell's video: 0 = 50 Hz, 1 = 60 Hz. The pick goes to
 * DB20OtherFragment.onBirthCallBack.
 */
public class OthersHzWheel extends DB20WheelPopupWindow {

    private final DB20OtherFragment mFragment;

    /**
     * index is the row shown first; the fragment passed in receives the submitted position and
     * label.
     */
    public OthersHzWheel(Activity activity, DB20OtherFragment fragment, int index) {
        super(activity, new String[] {
                activity.getString(R.string.db20_set_frequence_50hz),
                activity.getString(R.string.db20_set_frequence_60hz)}, index);
        mFragment = fragment;
    }

    @Override
    void onSubmit(int position, String item) {
        mFragment.onBirthCallBack(position, item);
    }
}

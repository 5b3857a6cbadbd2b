package com.selnevik.db20.view;

import android.app.Activity;

import com.selnevik.db20.fragment.DB20RingtongFragment;

/**
 * Chime picker of the doorbell (Seasons, The Mapmaker, Vision in sleep, Wolves). Each chime the
 * wheel is moved to is previewed through DB20RingtongFragment.onPositionBirthCallBack; submit
 * hands the pick to onBirthCallBack.
 */
public class RingtongWheel extends DB20WheelPopupWindow {

    private final DB20RingtongFragment mFragment;
    private int mPreviewed;

    public RingtongWheel(Activity activity, DB20RingtongFragment fragment, int index) {
        super(activity, new String[] {"Seasons", "The Mapmaker", "Vision in sleep", "Wolves"}, index);
        mFragment = fragment;
        // The chime already chosen is not played when the wheel opens on it.
        mPreviewed = mWheel.getSelectedItemPosition();
    }

    @Override
    void onScrolled(int position) {
        if (position != mPreviewed) {
            mPreviewed = position;
            mFragment.onPositionBirthCallBack(position);
        }
    }

    @Override
    void onSubmit(int position, String item) {
        mFragment.onBirthCallBack(position, item);
    }
}

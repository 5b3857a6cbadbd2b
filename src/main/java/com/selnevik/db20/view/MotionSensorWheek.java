package com.selnevik.db20.view;

import android.app.Activity;

import com.selnevik.db20.fragment.DB20MotionSensorFragment;

/**
 * PIR sensitivity picker of the doorbell: 0 Near, 1 Medium, 2 Far (the labels the motion screen
 * shows). The pick goes to DB20MotionSensorFragment.onBirthCallBack.
 */
public class MotionSensorWheek extends DB20WheelPopupWindow {

    private final DB20MotionSensorFragment mFragment;

    public MotionSensorWheek(Activity activity, DB20MotionSensorFragment fragment, int index) {
        super(activity, new String[] {"Near", "Medium", "Far"}, index);
        mFragment = fragment;
    }

    @Override
    void onSubmit(int position, String item) {
        mFragment.onBirthCallBack(position, item);
    }
}

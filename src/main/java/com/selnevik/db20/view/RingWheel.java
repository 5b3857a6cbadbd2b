package com.selnevik.db20.view;

import android.app.Activity;

import com.selnevik.db20.fragment.DB20VoiceMessageFragment;

/**
 * Picker of when the voice message plays after a ring, in seconds (0, 10, 15, 20, 25, 30). The
 * pick goes to DB20VoiceMessageFragment.onBirthCallBack as its position and its number.
 */
public class RingWheel extends DB20WheelPopupWindow {

    private final DB20VoiceMessageFragment mFragment;

    public RingWheel(Activity activity, DB20VoiceMessageFragment fragment, int index) {
        super(activity, new String[] {"0", "10", "15", "20", "25", "30"}, index);
        mFragment = fragment;
    }

    @Override
    void onSubmit(int position, String item) {
        mFragment.onBirthCallBack(position, item);
    }
}

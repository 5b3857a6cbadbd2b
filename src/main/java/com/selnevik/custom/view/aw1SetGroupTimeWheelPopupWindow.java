package com.selnevik.custom.view;

import android.content.Context;

import com.selnevik.H4fragment.H4TimedGroupFragment;

/**
 * Hour/minute picker of the hub's timed groups: the same wheels as the doorbell's, handing the
 * zero-padded hour and minute to H4TimedGroupFragment.onBirthCallBack.
 */
public class aw1SetGroupTimeWheelPopupWindow extends DB20SetGroupTimeWheelPopupWindow {

    public aw1SetGroupTimeWheelPopupWindow(Context mContext, final H4TimedGroupFragment fragment, int hourIndex, int minuteIndex) {
        super(mContext, new IGroupTimeCallback() {
            @Override
            public void onBirthCallBack(String hour, String minute) {
                fragment.onBirthCallBack(hour, minute);
            }
        }, hourIndex, minuteIndex);
    }
}

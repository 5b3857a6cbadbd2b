package com.selnevik.custom.view;

/**
 * Result of the year/month/day wheels: month and day zero-padded to two digits.
 */
public interface IWheelCalendarCallback {
    void onCalendarCallBack(String year, String month, String day);
}

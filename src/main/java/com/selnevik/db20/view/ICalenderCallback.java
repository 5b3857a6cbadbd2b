package com.selnevik.db20.view;

/**
 * Result of the DB20 calendar popup. Months are 1-12. A single picked day has endDay -1 (end
 * month and year then equal the begin ones); nothing picked gives -1 everywhere.
 */
public interface ICalenderCallback {
    void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear);
}

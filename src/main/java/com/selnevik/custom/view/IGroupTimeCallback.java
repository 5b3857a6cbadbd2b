package com.selnevik.custom.view;

/**
 * Result of the hour/minute wheels: both zero-padded, e.g. "07" and "05".
 */
public interface IGroupTimeCallback {
    void onBirthCallBack(String hour, String minute);
}

package com.selnevik.fragment;

/**
 * Base of the device set-up screens shown in the main screen's content frame; it has the action
 * bar, touch mode and device-list helpers of SelnevikBaseFragment.
 */
public class DeviceBaseFragment extends SelnevikBaseFragment {
}

package com.selnevik.event;

import android.content.Context;

/**
 * Asks PushMsgService to fetch the account's device list from the cloud.
 */
public class GetDeviceList {
    private Context mContext;
    private String mEmail;
    private String mPassword;

    public GetDeviceList(Context context, String email, String pwd) {
        mContext = context;
        mEmail = email;
        mPassword = pwd;
    }
}

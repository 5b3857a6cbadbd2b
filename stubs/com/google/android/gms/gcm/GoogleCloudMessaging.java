/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services GCM
 * (play-services-gcm), which Maven Central does not serve. It holds only what the program calls:
 * getInstance(Context), getMessageType(Intent) and the three message-type constants. The type is
 * read from the intent's "message_type" extra; a push without one is a plain message ("gcm").
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}

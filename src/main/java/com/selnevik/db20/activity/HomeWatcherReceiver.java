/*
 * Checks each broadcast for ACTION_CLOSE_SYSTEM_DIALOGS whose "reason" extra is "homekey", and
 * posts a new OnHomeKeyDownEvent to the app's event bus. Other actions and other reasons are
 * ignored.
 */
package com.selnevik.db20.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnevik.event.OnHomeKeyDownEvent;
import com.selnevik.utils.EventBusFactory;

/**
 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS; when the reason is the home key it posts
 * OnHomeKeyDownEvent.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
			EventBusFactory.getInstance().post(new OnHomeKeyDownEvent());
		}
	}
}

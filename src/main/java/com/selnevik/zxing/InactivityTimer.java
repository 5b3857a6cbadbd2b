package com.selnevik.zxing;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

/**
 * Closes the scanner (pops it off the back stack, as its close button does) after five minutes
 * without a scan, so the camera is not left running. onActivity() starts the count again;
 * shutdown() stops it.
 */
public final class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final FragmentActivity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable closeScanner = new Runnable() {
		@Override
		public void run() {
			activity.getSupportFragmentManager().popBackStack();
		}
	};

	public InactivityTimer(FragmentActivity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(closeScanner);
		handler.postDelayed(closeScanner, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(closeScanner);
	}
}

package com.selnevik.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar to match a screen's action bar.
 */
public class StatusBarUtils {

    /**
     * Sets the status bar of the activity's window to the colour resource colorResId. Before
     * Android 5.0 the status bar cannot be coloured and nothing changes.
     */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorResId));
    }
}

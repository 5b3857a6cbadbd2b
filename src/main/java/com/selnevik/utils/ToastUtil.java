/*
 * Shows short toasts through the MainApplication instance, so no activity is needed;
 * showToast(int) resolves the string resource first, and showToastCenter places the toast at
 * screen centre with no offset.
 */
package com.selnevik.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.selnevik.MainApplication;

/** Short toasts from anywhere, on the application context. */
public class ToastUtil {

    public static void showToast(int resId) {
        showToast(MainApplication.getInstance().getString(resId));
    }

    public static void showToast(String text) {
        Toast.makeText(MainApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastCenter(String text) {
        Toast toast = Toast.makeText(MainApplication.getInstance(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

package com.selnevik.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Byte, size and time helpers.
 */
public class MyUtil {

    /**
     * The two bytes of n, high byte first (big-endian), e.g. 0x0102 gives {0x01, 0x02}.
     */
    public static byte[] toHH(short n) {
        byte[] b = new byte[2];
        b[0] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n & 0xff);
        return b;
    }

    /**
     * A size given in dp, in pixels of this screen (dp times the display density), e.g. 50 on a
     * density-2 screen gives 100. The wheel pickers use it for their row height.
     */
    public static float dpToPx(Context context, float val) {
        float density = context.getResources().getDisplayMetrics().density;
        return val * density;
    }

    /**
     * A count of seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05" (the recording timers).
     */
    public static String num2time(int num) {
        return String.format(Locale.US, "%02d:%02d:%02d", num / 3600, num % 3600 / 60, num % 60);
    }
}

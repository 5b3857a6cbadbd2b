/*
 * Writes to android.util.Log only when the static LOG_LEVEL is at or below the method's level (v
 * 1, d 2, i 3, w 4, e 5), so raising LOG_LEVEL silences the lower levels. Instance methods take
 * their tag from the calling class; static ones take it as an argument.
 */
package com.selnevik.utils;

/**
 * The app's logger: writes to android.util.Log under the calling class's name, at or above
 * LOG_LEVEL (1 verbose .. 5 error; MainApplication sets it from Cache).
 */
public class Log {
    public static int LOG_LEVEL = 2;
    private static final Log LOG = new Log();

    public static Log getLog() {
        return LOG;
    }

    private static String tag() {
        // Frame 0 is tag() and frame 1 the logging method, so frame 2 is the caller; a.b.Foo
        // becomes the tag Foo.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String name = trace.length > 2 ? trace[2].getClassName() : "h4plus";
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public void v(String msg) {
        if (LOG_LEVEL <= 1) android.util.Log.v(tag(), String.valueOf(msg));
    }

    public void i(String msg) {
        if (LOG_LEVEL <= 3) android.util.Log.i(tag(), String.valueOf(msg));
    }

    public void w(String msg) {
        if (LOG_LEVEL <= 4) android.util.Log.w(tag(), String.valueOf(msg));
    }

    public void e(String msg) {
        if (LOG_LEVEL <= 5) android.util.Log.e(tag(), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (LOG_LEVEL <= 2) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (LOG_LEVEL <= 3) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (LOG_LEVEL <= 5) android.util.Log.e(tag, String.valueOf(msg));
    }
}

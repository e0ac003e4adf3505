// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.util;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "OpenInstall";

    /** Callers check this before building a debug message. */
    public static boolean DEBUG = true;

    private LogUtils() {
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}

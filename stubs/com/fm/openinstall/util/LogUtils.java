// Stand-in for the OpenInstall SDK.
package com.fm.openinstall.util;

import android.util.Log;

public final class LogUtils {
    public static boolean DEBUG = true;

    public static void debug(String msg) {
        Log.d("OpenInstall", msg);
    }

    public static void debug(String format, Object... args) {
        debug(String.format(format, args));
    }

    public static void error(String msg) {
        Log.e("OpenInstall", msg);
    }
}

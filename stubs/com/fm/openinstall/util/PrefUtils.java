// Stand-in for the OpenInstall SDK.
package com.fm.openinstall.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefUtils {
    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}

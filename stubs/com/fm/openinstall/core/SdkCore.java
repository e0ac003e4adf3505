// Stand-in for the OpenInstall SDK.
package com.fm.openinstall.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.InstallCallback;
import com.fm.openinstall.WakeUpCallback;
import com.fm.openinstall.WakeUpReportCallback;
import com.fm.openinstall.data.WakeUpData;
import com.fm.openinstall.util.Constants;
import com.fm.openinstall.util.PrefUtils;

/** The SDK without a server: the last link's "c" and "d" are kept for getInstall. Callbacks run later, on the main thread. */
public class SdkCore {
    private static final SdkCore INSTANCE = new SdkCore();

    private volatile Context context;

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    public void init(String appKey, Context context) {
        this.context = context.getApplicationContext();
    }

    /** Keeps the link's (or else the pending) parameters as the install data; json null: none. */
    public void decodeWakeUp(Uri uri, WakeUpData pending, WakeUpCallback callback) {
        WakeUpData data = WakeUpData.fromUri(uri);
        String json = data != null ? data.toJson() : pending != null ? pending.toJson() : null;
        if (json != null) {
            prefs().edit().putString(Constants.PREF_INSTALL_DATA, json).commit();
        }
        post(() -> callback.onResult(json));
    }

    public void getInstall(InstallCallback callback) {
        getInstall(callback, 0);
    }

    public void getInstall(InstallCallback callback, long timeoutMillis) {
        post(() -> callback.onResult(prefs().getString(Constants.PREF_INSTALL_DATA, null)));
    }

    /** Nothing is reported: there is no server. */
    public void reportWakeUp(String uri, WakeUpReportCallback callback) {
    }

    private SharedPreferences prefs() {
        return PrefUtils.prefs(context);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fm.openinstall.data.WakeUpData;
import com.fm.openinstall.util.Constants;
import com.fm.openinstall.util.PrefUtils;

/**
 * Keeps a pending wake-up: the parameters of a link that arrived while nobody listened for them.
 * It is kept in the SDK's preferences, so it survives a restart, and decodeWakeUpYYB consumes it.
 */
public class WakeUpDataManager {

    @SuppressLint("StaticFieldLeak")
    private static WakeUpDataManager instance;

    private final Context context;
    private WakeUpData pending;

    private WakeUpDataManager(Context context) {
        this.context = context.getApplicationContext();
        refresh();
    }

    public static synchronized WakeUpDataManager getInstance(Context context) {
        // A new application context (a new process, or a new test application) gets a new manager.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WakeUpDataManager(context);
        }
        return instance;
    }

    /** Reloads the pending wake-up from the preferences. */
    public synchronized void refresh() {
        pending = WakeUpData.fromJson(PrefUtils.getString(context, Constants.PREF_PENDING_WAKEUP, null));
    }

    public synchronized WakeUpData getPendingData() {
        return pending;
    }

    public synchronized boolean hasPendingData() {
        return pending != null;
    }

    public synchronized void setPendingData(WakeUpData data) {
        pending = data;
        if (data == null) {
            PrefUtils.remove(context, Constants.PREF_PENDING_WAKEUP);
        } else {
            PrefUtils.putString(context, Constants.PREF_PENDING_WAKEUP, data.toJson());
        }
    }

    public void clearPendingData() {
        setPendingData(null);
    }
}

// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sums the effect points saved per effect id, in SharedPreferences (nothing is uploaded).
 */
public class EffectPointStore {

    private static final String PREF_NAME = "openinstall_effect_points";

    @SuppressLint("StaticFieldLeak")
    private static EffectPointStore instance;

    private final Context context;

    private EffectPointStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EffectPointStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EffectPointStore(context);
        }
        return instance;
    }

    public synchronized void save(String effectId, long effectPoint) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putLong(effectId, prefs.getLong(effectId, 0L) + effectPoint).commit();
    }
}

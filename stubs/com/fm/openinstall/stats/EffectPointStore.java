// Stand-in for the OpenInstall SDK.
package com.fm.openinstall.stats;

import android.content.Context;

/** Effect points go nowhere: there is no server to upload them to. */
public class EffectPointStore {
    public static EffectPointStore getInstance(Context context) {
        return new EffectPointStore();
    }

    public void save(String effectId, long effectPoint) {
    }
}

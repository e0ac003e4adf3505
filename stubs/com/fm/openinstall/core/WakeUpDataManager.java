// Stand-in for the OpenInstall SDK.
package com.fm.openinstall.core;

import android.content.Context;

import com.fm.openinstall.data.WakeUpData;

/** Wake-ups no listener took are not kept, so there is never a pending one. */
public class WakeUpDataManager {
    public static WakeUpDataManager getInstance(Context context) {
        return new WakeUpDataManager();
    }

    public void refresh() {
    }

    public WakeUpData getPendingData() {
        return null;
    }

    public boolean hasPendingData() {
        return false;
    }
}

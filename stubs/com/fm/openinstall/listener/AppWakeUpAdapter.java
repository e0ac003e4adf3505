// Stand-in for the OpenInstall SDK.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;
import com.fm.openinstall.util.LogUtils;

/** onWakeUp gets a link's parameters, if any; a failure is only logged. */
public abstract class AppWakeUpAdapter implements AppWakeUpListener {
    @Override
    public final void onWakeUpFinish(AppData appData, Exception error) {
        if (error != null) {
            LogUtils.error("getWakeUp failed: " + error);
        } else if (appData != null) {
            onWakeUp(appData);
        }
    }

    public abstract void onWakeUp(AppData appData);
}

// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;
import com.fm.openinstall.util.LogUtils;

/**
 * Hands the parameters of a wake-up link to onWakeUp on the main thread. An intent without
 * parameters (a plain launch) calls nothing; a failure is only logged.
 */
public abstract class AppWakeUpAdapter implements AppWakeUpListener {

    @Override
    public final void onWakeUpFinish(AppData appData, Exception error) {
        if (error != null) {
            LogUtils.error("getWakeUp failed: " + error.getMessage());
            return;
        }
        if (appData != null) {
            onWakeUp(appData);
        }
    }

    public abstract void onWakeUp(AppData appData);
}

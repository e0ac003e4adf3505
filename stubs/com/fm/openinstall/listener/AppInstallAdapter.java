// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;
import com.fm.openinstall.util.LogUtils;

/**
 * Hands the install parameters to onInstall on the main thread. Without stored parameters
 * onInstall gets an empty AppData; a failure is only logged.
 */
public abstract class AppInstallAdapter implements AppInstallListener {

    @Override
    public final void onInstallFinish(AppData appData, Exception error) {
        if (error != null) {
            LogUtils.error("getInstall failed: " + error.getMessage());
            return;
        }
        onInstall(appData == null ? new AppData() : appData);
    }

    public abstract void onInstall(AppData appData);
}

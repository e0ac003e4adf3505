// Stand-in for the OpenInstall SDK.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;
import com.fm.openinstall.util.LogUtils;

/** onInstall gets the install parameters; a failure is only logged. */
public abstract class AppInstallAdapter implements AppInstallListener {
    @Override
    public final void onInstallFinish(AppData appData, Exception error) {
        if (error != null) {
            LogUtils.error("getInstall failed: " + error);
        } else {
            onInstall(appData == null ? new AppData() : appData);
        }
    }

    public abstract void onInstall(AppData appData);
}

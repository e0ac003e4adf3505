// Stand-in for the OpenInstall SDK.
package com.fm.openinstall;

import android.net.Uri;

import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.model.AppData;

/** The listener gets the link's parameters (null: none); there is no server to report the link to. */
public class WakeUpCallback {
    private final OpenInstallApi api;
    private final AppWakeUpListener listener;

    public WakeUpCallback(OpenInstallApi api, AppWakeUpListener listener, Uri uri) {
        this.api = api;
        this.listener = listener;
    }

    public void onResult(String json) {
        AppData appData;
        try {
            appData = InstallCallback.decode(api, json);
        } catch (Exception e) {
            listener.onWakeUpFinish(null, e);
            return;
        }
        listener.onWakeUpFinish(appData, null);
    }
}

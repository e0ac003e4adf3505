// Stand-in for the OpenInstall SDK.
package com.fm.openinstall;

import android.net.Uri;

import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.model.AppData;

/** The listener gets the link's parameters (null: none), and then the link is reported. */
public class WakeUpCallback {

    private final OpenInstallApi api;
    private final AppWakeUpListener listener;
    private final Uri uri;

    public WakeUpCallback(OpenInstallApi api, AppWakeUpListener listener, Uri uri) {
        this.api = api;
        this.listener = listener;
        this.uri = uri;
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
        if (appData != null) {
            api.reportWakeUp(uri);
        }
    }
}

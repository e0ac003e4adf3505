// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall;

import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.model.AppData;

/**
 * Hands the kept install data to the listener, on the main thread: the decoded AppData, or an
 * empty one when no link brought any. Afterwards this launch is no longer the first.
 */
public class InstallCallback {

    private final OpenInstallApi api;
    private final AppInstallListener listener;

    public InstallCallback(OpenInstallApi api, AppInstallListener listener) {
        this.api = api;
        this.listener = listener;
    }

    public void onResult(String json, Exception error) {
        AppData appData = null;
        if (error == null) {
            try {
                appData = AppDataDecoder.decode(api, json);
                if (appData == null) {
                    appData = new AppData();
                }
            } catch (Exception e) {
                error = e;
            }
        }
        if (listener != null) {
            listener.onInstallFinish(appData, error);
        }
        if (error == null) {
            api.markNotFirstLaunch();
        }
    }
}

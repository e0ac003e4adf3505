// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall;

import com.fm.openinstall.model.AppData;
import com.fm.openinstall.util.LogUtils;

/**
 * getInstall without a listener: the result is logged, and this launch is no longer the first.
 */
public class DefaultInstallCallback {

    private final OpenInstallApi api;

    public DefaultInstallCallback(OpenInstallApi api) {
        this.api = api;
    }

    public void onResult(String json, Exception error) {
        if (error != null) {
            LogUtils.error("getInstall failed: " + error.getMessage());
            return;
        }
        try {
            AppData appData = AppDataDecoder.decode(api, json);
            if (LogUtils.DEBUG) {
                LogUtils.debug("getInstall: " + appData);
            }
        } catch (Exception e) {
            LogUtils.error("getInstall: undecodable data " + json);
        }
        api.markNotFirstLaunch();
    }
}

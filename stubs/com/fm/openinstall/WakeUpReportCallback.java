// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall;

import com.fm.openinstall.util.LogUtils;

/**
 * Receives the outcome of reportWakeUp; it is only logged.
 */
public class WakeUpReportCallback {

    private final OpenInstallApi api;

    public WakeUpReportCallback(OpenInstallApi api) {
        this.api = api;
    }

    public void onResult(String uri, boolean reported) {
        if (reported) {
            if (LogUtils.DEBUG) {
                LogUtils.debug("wake-up reported: " + uri);
            }
        } else {
            LogUtils.error("wake-up not reported: " + uri);
        }
    }
}

// Stand-in for the OpenInstall SDK.
package com.fm.openinstall;

import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.model.AppData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** The listener gets the kept install data (null without any); then the first launch is over. */
public class InstallCallback {
    private final OpenInstallApi api;
    private final AppInstallListener listener;

    public InstallCallback(OpenInstallApi api, AppInstallListener listener) {
        this.api = api;
        this.listener = listener;
    }

    public void onResult(String json) {
        AppData appData = null;
        Exception error = null;
        try {
            appData = decode(api, json);
        } catch (Exception e) {
            error = e;
        }
        if (listener != null) {
            listener.onInstallFinish(appData, error);
        }
        if (error == null) {
            api.markNotFirstLaunch();
        }
    }

    /** Decodes {"c": .., "d": ..} with OpenInstallApi's own private parseAppData. */
    static AppData decode(OpenInstallApi api, String json) throws Exception {
        Method parse = OpenInstallApi.class.getDeclaredMethod("parseAppData", String.class);
        parse.setAccessible(true);
        try {
            return (AppData) parse.invoke(api, json);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}

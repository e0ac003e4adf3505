// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.fm.openinstall.core.SdkCore;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.util.Constants;
import com.fm.openinstall.util.LogUtils;

/**
 * The SDK's static entry point over one OpenInstallApi. init must come first; the other calls
 * only log while it has not run (MyApp calls init in its main process only).
 */
public final class OpenInstall {

    /** How long getInstall may take; the data is on the device, so it answers at once. */
    private static final long INSTALL_TIMEOUT_MILLIS = 10_000L;

    private static OpenInstallApi api;

    private OpenInstall() {
    }

    /**
     * Takes the app key from the manifest meta-data com.openinstall.APP_KEY, or a placeholder
     * (no real key) when there is none.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        api = new OpenInstallApi(app, readAppKey(app));
    }

    public static void getInstall(AppInstallAdapter adapter) {
        OpenInstallApi current = current("getInstall");
        if (current != null) {
            current.getInstall(adapter, INSTALL_TIMEOUT_MILLIS);
        }
    }

    /** A null intent (or one without link parameters) calls nothing on the adapter. */
    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        OpenInstallApi current = current("getWakeUp");
        if (current == null) {
            return;
        }
        if (intent == null) {
            if (LogUtils.DEBUG) {
                LogUtils.debug("getWakeUp: no intent");
            }
            return;
        }
        current.decodeWakeUp(intent, adapter);
    }

    public static void reportRegister() {
        if (current("reportRegister") != null) {
            SdkCore.getInstance().reportRegister();
        }
    }

    private static synchronized OpenInstallApi current(String call) {
        if (api == null) {
            LogUtils.error(call + ": OpenInstall.init has not been called");
        }
        return api;
    }

    private static String readAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object key = metaData.get(Constants.META_APP_KEY);
                if (key != null && !TextUtils.isEmpty(key.toString())) {
                    return key.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error("init: own package not found, " + e.getMessage());
        }
        return Constants.PLACEHOLDER_APP_KEY;
    }
}

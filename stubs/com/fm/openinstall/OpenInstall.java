// Stand-in for the OpenInstall SDK.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;

/** The SDK's static entry point over one OpenInstallApi; calls before init do nothing. */
public final class OpenInstall {
    private static volatile OpenInstallApi api;

    public static void init(Context context) {
        api = new OpenInstallApi(context.getApplicationContext(), "YOUR_OPENINSTALL_APPKEY");
    }

    public static void getInstall(AppInstallAdapter adapter) {
        if (api != null) {
            api.getInstall(adapter, 10_000L);
        }
    }

    /** An intent without link parameters calls nothing on the adapter. */
    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        if (api != null) {
            api.decodeWakeUp(intent, adapter);
        }
    }

    /** Nothing is reported: there is no attribution server. */
    public static void reportRegister() {
    }
}

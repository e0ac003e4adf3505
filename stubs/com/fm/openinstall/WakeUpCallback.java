// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall;

import android.content.Context;
import android.net.Uri;

import com.fm.openinstall.core.SdkCore;
import com.fm.openinstall.core.WakeUpDataManager;
import com.fm.openinstall.data.WakeUpData;
import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.model.AppData;
import com.fm.openinstall.util.LogUtils;

/**
 * Receives SdkCore's decoding of a wake-up, on the main thread. Decoded parameters go to the
 * listener and the link is reported; without a listener they are kept as the pending wake-up.
 */
public class WakeUpCallback {

    private final OpenInstallApi api;
    private final AppWakeUpListener listener;
    private final Uri uri;

    public WakeUpCallback(OpenInstallApi api, AppWakeUpListener listener, Uri uri) {
        this.api = api;
        this.listener = listener;
        this.uri = uri;
    }

    /** json is null when the link carried no parameters; error is set when decoding failed. */
    public void onResult(String json, Exception error) {
        AppData appData = null;
        if (error == null) {
            try {
                appData = AppDataDecoder.decode(api, json);
            } catch (Exception e) {
                error = e;
            }
        }
        if (listener == null) {
            Context context = SdkCore.getInstance().getContext();
            WakeUpData data = WakeUpData.fromJson(json);
            if (error == null && data != null && context != null) {
                WakeUpDataManager.getInstance(context).setPendingData(data);
            }
            if (LogUtils.DEBUG) {
                LogUtils.debug("wake-up without a listener, kept as pending: " + json);
            }
            return;
        }
        listener.onWakeUpFinish(appData, error);
        if (appData != null && uri != null) {
            api.reportWakeUp(uri);
        }
    }
}

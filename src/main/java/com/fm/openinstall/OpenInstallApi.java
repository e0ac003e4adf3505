/*
 * Wraps a singleton SDK core so callers can fetch install attribution, decode and report wake-up
 * links, hand the installed APK to an update task and record effect points. The constructor
 * initializes the core with the app key, so it must run before any other call. Most public methods
 * forward to the core or to a helper singleton, passing callback objects that hold this instance.
 * Wake-up decoding has two entry points: a link taken from an Intent, or pending data held by
 * WakeUpDataManager. Launch state is one boolean preference, and restore detection combines Intent
 * extras, the launcher action and pending wake-up data.
 */
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fm.openinstall.core.SdkCore;
import com.fm.openinstall.core.WakeUpDataManager;
import com.fm.openinstall.data.WakeUpData;
import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.listener.GetUpdateApkListener;
import com.fm.openinstall.model.AppData;
import com.fm.openinstall.stats.EffectPointStore;
import com.fm.openinstall.task.UpdateApkTask;
import com.fm.openinstall.util.Constants;
import com.fm.openinstall.util.HostUtils;
import com.fm.openinstall.util.LogUtils;
import com.fm.openinstall.util.PrefUtils;

import java.io.File;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenInstallApi {

    private Context context;

    /**
     * The context is kept for later lookups of preferences, files and helper singletons; init runs
     * here so the core is ready for every later method.
     */
    public OpenInstallApi(Context context, String appKey) {
        this.context = context;
        SdkCore.getInstance().init(appKey, this.context);
    }

    /**
     * Returns null for null or empty input and throws JSONException on malformed text; key "c"
     * sets the channel and "d" sets the data. For example {"c":"web","d":null} yields channel
     * "web" with data left unset.
     */
    private AppData parseAppData(String appData) throws JSONException {
        if (TextUtils.isEmpty(appData)) {
            return null;
        }
        AppData result = new AppData();
        JSONObject object = new JSONObject(appData);
        if (object.has("c")) {
            result.setChannel(object.optString("c"));
        }
        // The isNull check skips an explicit JSON null instead of storing it as data.
        if (object.has("d") && !object.isNull("d")) {
            result.setData(object.optString("d"));
        }
        return result;
    }

    private void decodeWakeUp(Uri uri, WakeUpData pending, final AppWakeUpListener wakeUpListener) {
        // The manager is refreshed before every decode, whichever public entry point called.
        WakeUpDataManager.getInstance(context).refresh();
        SdkCore.getInstance().decodeWakeUp(uri, pending, new WakeUpCallback(this, wakeUpListener, uri));
    }

    public void getInstall() {
        SdkCore.getInstance().getInstall(new DefaultInstallCallback(this));
    }

    /**
     * The timeout is passed straight to the core; its unit is set there.
     */
    public void getInstall(AppInstallListener installListener, long timeout) {
        SdkCore.getInstance().getInstall(new InstallCallback(this, installListener), timeout);
    }

    public void decodeWakeUp(Intent intent, AppWakeUpListener wakeUpListener) {
        // getData may be null, and a null link is passed on as is.
        Uri uri = intent.getData();

        if (LogUtils.DEBUG)
            LogUtils.debug("decodeWakeUp");
        decodeWakeUp(uri, null, wakeUpListener);
    }

    public void decodeWakeUpYYB(AppWakeUpListener wakeUpListener) {

        if (LogUtils.DEBUG)
            LogUtils.debug("decodeWakeUpYYB");
        // No link here: only the pending data stored by WakeUpDataManager is decoded.
        decodeWakeUp(null, WakeUpDataManager.getInstance(context).getPendingData(), wakeUpListener);
    }

    public void reportWakeUp(Uri uri) {
        // A null Uri is reported as a null string rather than the text "null".
        SdkCore.getInstance().reportWakeUp(uri == null ? null : uri.toString(), new WakeUpReportCallback(this));
    }

    public void getUpdateApk(final GetUpdateApkListener listener) {
        // Without a listener nothing could receive the result, so the task is not started.
        if (listener == null) {
            if (LogUtils.DEBUG) {
                LogUtils.error("GetUpdateApkListener 为空");
            }
            return;
        }

        String sourceDir = this.context.getApplicationInfo().sourceDir;
        // For example, a filesDir of /x/files with package com.jallanex.pedometer gives
        // /x/files/com.jallanex.pedometer.apk.
        String apkPath = this.context.getFilesDir() + File.separator + this.context.getPackageName() + ".apk";
        new UpdateApkTask(sourceDir, apkPath, listener).start();
    }

    public void saveEffectPoint(String effectId, long effectPoint) {
        if (LogUtils.DEBUG) {
            LogUtils.debug("save effectPoint : (%s, %d)", effectId, effectPoint);
        }
        EffectPointStore.getInstance(context).save(effectId, effectPoint);
    }

    public boolean isOpenInstallIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }

        // True only when the Intent carries a data Uri whose host HostUtils accepts.
        return HostUtils.isOpenInstallHost(uri.getHost());
    }

    public boolean isFirstLaunch() {
        // Defaults to true until markNotFirstLaunch stores false under the same key.
        return PrefUtils.getBoolean(this.context, "FM_first", true);
    }

    public void markNotFirstLaunch() {
        PrefUtils.putBoolean(context, "FM_first", false);
    }

    /**
     * Checks run in order: a null Intent gives false; the openinstall_intent extra set to true
     * gives false; the restore extra matching either constant, ignoring case, gives true; a MAIN
     * action with LAUNCHER category gives false; otherwise the answer is whether pending wake-up
     * data exists. So a launcher-icon start returns false even when pending data exists.
     */
    public boolean isRestoreNeeded(Intent intent) {
        if (intent == null) {
            return false;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("openinstall_intent", false)) {
                return false;
            }
            String linkMark = bundle.getString(Constants.RESTORE_EXTRA_KEY);
            if (linkMark != null && (Constants.RESTORE_EXTRA_VALUE.equalsIgnoreCase(linkMark)
                    || Constants.RESTORE_EXTRA_VALUE_ALT.equalsIgnoreCase(linkMark))) {
                return true;
            }
        }
        String action = intent.getAction();
        Set<String> categories = intent.getCategories();
        if (action != null && categories != null && action.equals(Intent.ACTION_MAIN)
                && categories.contains(Intent.CATEGORY_LAUNCHER)) {
            return false;
        }
        return WakeUpDataManager.getInstance(context).hasPendingData();
    }

}

// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fm.openinstall.DefaultInstallCallback;
import com.fm.openinstall.InstallCallback;
import com.fm.openinstall.WakeUpCallback;
import com.fm.openinstall.WakeUpReportCallback;
import com.fm.openinstall.data.WakeUpData;
import com.fm.openinstall.util.Constants;
import com.fm.openinstall.util.LogUtils;
import com.fm.openinstall.util.PrefUtils;

/**
 * The SDK's engine. The attribution server is not rebuilt: the parameters come from the link that
 * opened the app (its "c" and "d" query parameters), are kept in the SDK's preferences and are
 * handed out again by getInstall. Every callback runs on the main thread, after the call returns.
 */
public class SdkCore {

    private static final SdkCore INSTANCE = new SdkCore();

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private String appKey;

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    public synchronized void init(String appKey, Context context) {
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("OpenInstall app key is empty");
        }
        this.appKey = appKey;
        this.context = context.getApplicationContext();
        if (LogUtils.DEBUG) {
            LogUtils.debug("init, appKey = %s", appKey);
        }
    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized String getAppKey() {
        return appKey;
    }

    /**
     * Decodes the link's parameters, or else the pending wake-up (which is then consumed). Decoded
     * parameters are kept as the install data. The callback gets their JSON, or null when there
     * were none.
     */
    public void decodeWakeUp(Uri uri, WakeUpData pending, final WakeUpCallback callback) {
        final Context ctx = getContext();
        if (ctx == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(null, new IllegalStateException("OpenInstall is not initialised"));
                }
            });
            return;
        }
        WakeUpData data = WakeUpData.fromUri(uri);
        if (data == null && pending != null) {
            data = pending;
            WakeUpDataManager.getInstance(ctx).clearPendingData();
        }
        final String json = data == null ? null : data.toJson();
        if (json != null) {
            PrefUtils.putString(ctx, Constants.PREF_INSTALL_DATA, json);
        }
        if (LogUtils.DEBUG) {
            LogUtils.debug("decodeWakeUp: " + json);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(json, null);
            }
        });
    }

    /** Fetches the install data for the SDK itself (no listener). */
    public void getInstall(final DefaultInstallCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                Context ctx = getContext();
                if (ctx == null) {
                    callback.onResult(null, new IllegalStateException("OpenInstall is not initialised"));
                } else {
                    callback.onResult(PrefUtils.getString(ctx, Constants.PREF_INSTALL_DATA, null), null);
                }
            }
        });
    }

    /**
     * Hands the kept install data (JSON, or null when no link brought any) to the callback. The
     * data is on the device, so the answer comes at once and timeoutMillis is never reached. It is
     * read when the callback runs, so a link decoded in between is included.
     */
    public void getInstall(final InstallCallback callback, long timeoutMillis) {
        if (LogUtils.DEBUG) {
            LogUtils.debug("getInstall, timeout = %d ms", timeoutMillis);
        }
        post(new Runnable() {
            @Override
            public void run() {
                Context ctx = getContext();
                if (ctx == null) {
                    callback.onResult(null, new IllegalStateException("OpenInstall is not initialised"));
                } else {
                    callback.onResult(PrefUtils.getString(ctx, Constants.PREF_INSTALL_DATA, null), null);
                }
            }
        });
    }

    /** Records that a wake-up link was used (counted in the preferences). */
    public void reportWakeUp(final String uri, final WakeUpReportCallback callback) {
        final Context ctx = getContext();
        final boolean reported = ctx != null && uri != null;
        if (reported) {
            int count = PrefUtils.getInt(ctx, Constants.PREF_WAKEUP_REPORT_COUNT, 0);
            PrefUtils.putInt(ctx, Constants.PREF_WAKEUP_REPORT_COUNT, count + 1);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(uri, reported);
            }
        });
    }

    /** Records a registration of a user of this install (counted in the preferences and logged). */
    public void reportRegister() {
        Context ctx = getContext();
        if (ctx == null) {
            LogUtils.error("reportRegister: OpenInstall is not initialised");
            return;
        }
        int count = PrefUtils.getInt(ctx, Constants.PREF_REGISTER_COUNT, 0) + 1;
        PrefUtils.putInt(ctx, Constants.PREF_REGISTER_COUNT, count);
        if (LogUtils.DEBUG) {
            LogUtils.debug("reportRegister, registrations = %d, install data = %s", count,
                    PrefUtils.getString(ctx, Constants.PREF_INSTALL_DATA, null));
        }
    }

    private void post(Runnable runnable) {
        // A handler per call, so the main looper of the moment is used.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

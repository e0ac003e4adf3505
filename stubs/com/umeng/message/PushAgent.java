// Stand-in for the Umeng SDK (com.umeng.commonsdk / com.umeng.message): only the members this app calls; no push service behind it.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The push client. No push service is reachable from this app, so register always answers
 * onFailure; onAppStart only counts the launches it is told of.
 */
public final class PushAgent {
    private static PushAgent sInstance;

    private int mAppStarts;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    /** Answers on the main looper: onFailure("register failed", "no push service is reachable"). */
    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("register failed", "no push service is reachable");
            }
        });
    }

    public void onAppStart() {
        mAppStarts++;
    }
}

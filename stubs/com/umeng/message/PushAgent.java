// Stand-in for the Umeng SDK; no push service behind it.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The push client, holding nothing: no push service is reachable from this app. */
public final class PushAgent {
    public static PushAgent getInstance(Context context) {
        return new PushAgent();
    }

    /** Answers onFailure, on the main looper. */
    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("register failed", "no push service is reachable"));
    }

    /** Launch statistics would go to the push service. */
    public void onAppStart() {
    }
}

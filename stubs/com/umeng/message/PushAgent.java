// Stand-in for the Umeng SDK (com.umeng.commonsdk / com.umeng.message): only the members this app calls; no push service behind it.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The push client; no push service is reachable from this app. */
public final class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    /** Answers on the main looper: onFailure("register failed", "no push service is reachable"). */
    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("register failed", "no push service is reachable"));
    }

    /** Launch statistics would go to the push service, so there is nothing to do. */
    public void onAppStart() {
    }
}

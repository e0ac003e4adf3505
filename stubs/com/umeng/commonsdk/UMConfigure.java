// Stand-in for the Umeng SDK; no push service behind it.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/** Only logs the settings: there is no Umeng service to send them to. */
public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }
}

// Stand-in for the Umeng SDK (com.umeng.commonsdk / com.umeng.message): only the members this app calls; no push service behind it.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/** Records the SDK settings the app gives; nothing is sent anywhere. */
public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String sAppKey;
    private static String sChannel;
    private static int sDeviceType;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sAppKey = appKey;
        sChannel = channel;
        sDeviceType = deviceType;
        Log.d("UMConfigure", "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }
}

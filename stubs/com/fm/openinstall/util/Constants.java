// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.util;

public final class Constants {

    /** Manifest meta-data holding the app key. */
    public static final String META_APP_KEY = "com.openinstall.APP_KEY";
    /** Used when the manifest names no key; no real key is built in. */
    public static final String PLACEHOLDER_APP_KEY = "YOUR_OPENINSTALL_APPKEY";

    /** Intent extra that marks an intent as a restore of a pending wake-up, and its two values. */
    public static final String RESTORE_EXTRA_KEY = "openinstall_link_mark";
    public static final String RESTORE_EXTRA_VALUE = "restore";
    public static final String RESTORE_EXTRA_VALUE_ALT = "wakeup";

    /** Query parameters of a link: the channel and the custom data. */
    public static final String PARAM_CHANNEL = "c";
    public static final String PARAM_DATA = "d";

    /** The SDK's link domain; its sub-domains count too. */
    public static final String LINK_HOST = "openinstall.io";

    /** SharedPreferences of the SDK, and its keys. */
    public static final String PREF_NAME = "openinstall_sdk";
    public static final String PREF_INSTALL_DATA = "FM_install_data";
    public static final String PREF_PENDING_WAKEUP = "FM_pending_wakeup";
    public static final String PREF_REGISTER_COUNT = "FM_register_count";
    public static final String PREF_WAKEUP_REPORT_COUNT = "FM_wakeup_report_count";

    private Constants() {
    }
}

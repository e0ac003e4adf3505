// Stand-in for the OpenInstall SDK.
package com.fm.openinstall.util;

public final class Constants {
    public static final String RESTORE_EXTRA_KEY = "openinstall_link_mark";
    public static final String RESTORE_EXTRA_VALUE = "restore";
    public static final String RESTORE_EXTRA_VALUE_ALT = "wakeup";

    public static final String PREF_NAME = "openinstall_sdk";
    public static final String PREF_INSTALL_DATA = "FM_install_data";
}

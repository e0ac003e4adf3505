// Stand-in for the OpenInstall SDK.
package com.fm.openinstall.util;

import java.util.Locale;

public final class HostUtils {

    public static boolean isOpenInstallHost(String host) {
        String lower = host == null ? "" : host.toLowerCase(Locale.ROOT);
        return lower.equals("openinstall.io") || lower.endsWith(".openinstall.io");
    }
}

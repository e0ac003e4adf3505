// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.util;

import java.util.Locale;

public final class HostUtils {

    private HostUtils() {
    }

    /**
     * True for the SDK's link domain and its sub-domains, in any letter case.
     */
    public static boolean isOpenInstallHost(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        String lower = host.toLowerCase(Locale.ROOT);
        return lower.equals(Constants.LINK_HOST) || lower.endsWith("." + Constants.LINK_HOST);
    }
}

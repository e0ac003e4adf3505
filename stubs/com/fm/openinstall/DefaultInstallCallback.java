// Stand-in for the OpenInstall SDK.
package com.fm.openinstall;

public class DefaultInstallCallback extends InstallCallback {
    public DefaultInstallCallback(OpenInstallApi api) {
        super(api, null);
    }
}

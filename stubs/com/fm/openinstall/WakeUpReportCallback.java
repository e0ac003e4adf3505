// Stand-in for the OpenInstall SDK.
package com.fm.openinstall;

/** reportWakeUp's outcome is not passed on, so this holds nothing. */
public class WakeUpReportCallback {
    public WakeUpReportCallback(OpenInstallApi api) {
    }
}

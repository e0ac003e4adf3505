// Stand-in for the OpenInstall SDK.
package com.fm.openinstall.task;

import com.fm.openinstall.listener.GetUpdateApkListener;

import java.io.File;

/** Hands the listener the installed APK itself, at once; apkPath is not written. */
public class UpdateApkTask {
    private final String sourceDir;
    private final GetUpdateApkListener listener;

    public UpdateApkTask(String sourceDir, String apkPath, GetUpdateApkListener listener) {
        this.sourceDir = sourceDir;
        this.listener = listener;
    }

    public void start() {
        listener.onGetFinish(sourceDir == null ? null : new File(sourceDir));
    }
}

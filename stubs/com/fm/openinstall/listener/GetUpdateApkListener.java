// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.listener;

import java.io.File;

/**
 * Receives the copy of the installed APK, or null when it could not be made.
 */
public interface GetUpdateApkListener {

    void onGetFinish(File apkFile);
}

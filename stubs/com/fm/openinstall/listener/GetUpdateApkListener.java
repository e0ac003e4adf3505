// Stand-in for the OpenInstall SDK.
package com.fm.openinstall.listener;

import java.io.File;

public interface GetUpdateApkListener {
    void onGetFinish(File apkFile);
}

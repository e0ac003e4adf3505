// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

/**
 * Receives the install parameters. appData is null and error set when they could not be read.
 */
public interface AppInstallListener {

    void onInstallFinish(AppData appData, Exception error);
}

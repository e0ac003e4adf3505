// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

/**
 * Receives the parameters of the link that woke the app. appData is null when the intent carried
 * none, and error is set when they could not be decoded.
 */
public interface AppWakeUpListener {

    void onWakeUpFinish(AppData appData, Exception error);
}

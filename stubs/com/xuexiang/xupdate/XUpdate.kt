// Stand-in for the XUpdate library (com.xuexiang.xupdate): only the members this app calls.
package com.xuexiang.xupdate

import android.app.Application
import android.content.Context
import com.xuexiang.xupdate.listener.OnUpdateFailureListener
import com.xuexiang.xupdate.proxy.IUpdateHttpService

/**
 * The global update settings, set once through the chain XUpdate.get()...init(application); each
 * setter returns this. XUpdate.newBuild(context) starts one update check with these settings.
 */
class XUpdate private constructor() {
    internal var application: Application? = null
    internal var debug = false
    internal var wifiOnly = false
    internal var useGet = true
    internal var autoMode = false
    internal var silentInstall = false
    internal var failureListener: OnUpdateFailureListener? = null
    internal var httpService: IUpdateHttpService? = null

    /** Logs each check's request and answer (tag XUpdate). */
    fun debug(isDebug: Boolean) = apply { debug = isDebug }

    /** Checks only while the active network is Wi-Fi. */
    fun isWifiOnly(isWifiOnly: Boolean) = apply { wifiOnly = isWifiOnly }

    /** Checks with GET (the only method IUpdateHttpService offers; false is recorded only). */
    fun isGet(isGet: Boolean) = apply { useGet = isGet }

    /** Auto mode opens the download of a newer version without asking. */
    fun isAutoMode(isAutoMode: Boolean) = apply { autoMode = isAutoMode }

    fun setOnUpdateFailureListener(listener: OnUpdateFailureListener) = apply { failureListener = listener }

    /** Recorded only: installing without the user needs system rights an app does not have. */
    fun supportSilentInstall(supportSilentInstall: Boolean) = apply { silentInstall = supportSilentInstall }

    fun setIUpdateHttpService(service: IUpdateHttpService) = apply { httpService = service }

    fun init(application: Application) = apply { this.application = application }

    companion object {
        private val instance = XUpdate()

        @JvmStatic
        fun get(): XUpdate = instance

        @JvmStatic
        fun newBuild(context: Context): UpdateManager.Builder = UpdateManager.Builder(context)
    }
}

// Stand-in for the XUpdate library.
package com.xuexiang.xupdate

import android.app.Application
import android.content.Context
import com.xuexiang.xupdate.listener.OnUpdateFailureListener
import com.xuexiang.xupdate.proxy.IUpdateHttpService

/** The global settings; the stand-in always checks by GET and asks before downloading, so the flags are not kept. */
class XUpdate private constructor() {
    internal var failureListener: OnUpdateFailureListener? = null
    internal var httpService: IUpdateHttpService? = null

    fun debug(isDebug: Boolean) = this
    fun isWifiOnly(isWifiOnly: Boolean) = this
    fun isGet(isGet: Boolean) = this
    fun isAutoMode(isAutoMode: Boolean) = this
    fun supportSilentInstall(supportSilentInstall: Boolean) = this

    fun setOnUpdateFailureListener(listener: OnUpdateFailureListener) = apply { failureListener = listener }

    fun setIUpdateHttpService(service: IUpdateHttpService) = apply { httpService = service }

    fun init(application: Application) = this

    companion object {
        private val instance = XUpdate()

        @JvmStatic
        fun get(): XUpdate = instance

        @JvmStatic
        fun newBuild(context: Context): UpdateManager.Builder = UpdateManager.Builder(context)
    }
}

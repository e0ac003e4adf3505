// Stand-in for the XUpdate library (com.xuexiang.xupdate): only the members this app calls.
package com.xuexiang.xupdate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.xuexiang.xupdate.entity.UpdateError
import com.xuexiang.xupdate.proxy.IUpdateHttpService

/**
 * One update check. update() GETs updateUrl through the configured IUpdateHttpService and reads
 * this JSON answer:
 *
 *     {"Code":0,"Msg":"","UpdateStatus":1,"VersionCode":7,"VersionName":"1.0.6",
 *      "ModifyContent":"...","DownloadUrl":"...","ApkSize":0}
 *
 * Code non-zero: failure CHECK_SERVER_ERROR with Msg. UpdateStatus 0, or VersionCode not above the
 * installed package's versionCode: failure CHECK_NO_NEW_VERSION. Otherwise a dialog
 * "发现新版本 <VersionName>" shows ModifyContent with 更新 (opens DownloadUrl) and 取消; in auto mode
 * DownloadUrl is opened at once. Failures go to XUpdate's OnUpdateFailureListener, on the main thread.
 */
class UpdateManager private constructor(private val context: Context, private val updateUrl: String) {

    class Builder(private val context: Context) {
        private var updateUrl = ""
        private var backgroundUpdate = false

        fun updateUrl(updateUrl: String) = apply { this.updateUrl = updateUrl }

        /** Recorded only: the download is always handed to the system, which runs it in the background. */
        fun supportBackgroundUpdate(supportBackgroundUpdate: Boolean) = apply { backgroundUpdate = supportBackgroundUpdate }

        fun build() = UpdateManager(context, updateUrl)
    }

    private class UpdateInfo(
        @SerializedName("Code") val code: Int = 0,
        @SerializedName("Msg") val msg: String? = null,
        @SerializedName("UpdateStatus") val updateStatus: Int = 0,
        @SerializedName("VersionCode") val versionCode: Int = 0,
        @SerializedName("VersionName") val versionName: String? = null,
        @SerializedName("ModifyContent") val modifyContent: String? = null,
        @SerializedName("DownloadUrl") val downloadUrl: String? = null,
        @SerializedName("ApkSize") val apkSize: Long = 0
    )

    private val config = XUpdate.get()
    private val main = Handler(Looper.getMainLooper())

    fun update() {
        val service = config.httpService
            ?: return fail(UpdateError.CHECK_NO_HTTP_SERVICE, "no update http service is set")
        if (config.wifiOnly && !onWifi()) return fail(UpdateError.CHECK_NOT_WIFI, "not on Wi-Fi")
        log("check $updateUrl")
        service.asyncGet(updateUrl, emptyMap(), object : IUpdateHttpService.Callback {
            override fun onSuccess(result: String) {
                main.post { onAnswer(result) }
            }

            override fun onError(throwable: Throwable) {
                main.post { fail(UpdateError.CHECK_NET_REQUEST, "update check request failed: ${throwable.message}") }
            }
        })
    }

    private fun onAnswer(result: String) {
        log("answer $result")
        val info = try {
            Gson().fromJson(result, UpdateInfo::class.java)
        } catch (e: Exception) {
            null
        } ?: return fail(UpdateError.CHECK_PARSE, "unreadable update answer")
        if (info.code != 0) return fail(UpdateError.CHECK_SERVER_ERROR, info.msg ?: "server error ${info.code}")
        if (info.updateStatus == 0 || info.versionCode <= installedVersionCode()) {
            return fail(UpdateError.CHECK_NO_NEW_VERSION, "no newer version")
        }
        if (config.autoMode) return download(info)
        (context as? Activity)?.let { if (it.isFinishing || it.isDestroyed) return }
        AlertDialog.Builder(context)
            .setTitle("发现新版本 ${info.versionName.orEmpty()}")
            .setMessage(info.modifyContent.orEmpty())
            .setPositiveButton("更新") { _, _ -> download(info) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun download(info: UpdateInfo) {
        val url = info.downloadUrl
        if (url.isNullOrBlank()) return fail(UpdateError.DOWNLOAD_FAILED, "no download address")
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            fail(UpdateError.DOWNLOAD_FAILED, "nothing can open $url")
        }
    }

    @Suppress("DEPRECATION")
    private fun installedVersionCode(): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    @Suppress("DEPRECATION")
    private fun onWifi(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
    }

    private fun fail(code: Int, message: String) {
        log("failure $code $message")
        val error = UpdateError(code, message)
        if (Looper.myLooper() == Looper.getMainLooper()) config.failureListener?.onFailure(error)
        else main.post { config.failureListener?.onFailure(error) }
    }

    private fun log(message: String) {
        if (config.debug) Log.d("XUpdate", message)
    }
}

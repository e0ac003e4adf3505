// Stand-in for the XUpdate library.
package com.xuexiang.xupdate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.xuexiang.xupdate.entity.UpdateError
import com.xuexiang.xupdate.proxy.IUpdateHttpService

/**
 * One update check of updateUrl: a VersionCode above the installed one shows "发现新版本", whose 更新
 * opens DownloadUrl; anything else goes to XUpdate's OnUpdateFailureListener, on the main thread.
 */
class UpdateManager private constructor(private val context: Context, private val updateUrl: String) {

    class Builder(private val context: Context) {
        private var updateUrl = ""

        fun updateUrl(updateUrl: String) = apply { this.updateUrl = updateUrl }

        /**
         * Ignored, unlike XUpdate, where it lets the user send the download to the background.
         */
        fun supportBackgroundUpdate(supportBackgroundUpdate: Boolean) = this

        fun build() = UpdateManager(context, updateUrl)
    }

    /** Read with upper camel case names: "Code", "UpdateStatus", ... */
    private class UpdateInfo(
        val code: Int = 0,
        val msg: String? = null,
        val updateStatus: Int = 0,
        val versionCode: Int = 0,
        val versionName: String? = null,
        val modifyContent: String? = null,
        val downloadUrl: String? = null
    )

    fun update() {
        XUpdate.get().httpService!!.asyncGet(updateUrl, emptyMap(), object : IUpdateHttpService.Callback {
            override fun onSuccess(result: String) = onAnswer(result)

            override fun onError(throwable: Throwable) = fail(UpdateError.CHECK_NET_REQUEST, "request failed: ${throwable.message}")
        })
    }

    @Suppress("DEPRECATION")
    private fun onAnswer(result: String) {
        val info = runCatching {
            GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create().fromJson(result, UpdateInfo::class.java)
        }.getOrNull()
        if (info == null || info.code != 0) return fail(UpdateError.CHECK_PARSE, info?.msg ?: "unreadable answer")
        if (info.updateStatus == 0 || info.versionCode <= context.packageManager.getPackageInfo(context.packageName, 0).versionCode) {
            return fail(UpdateError.CHECK_NO_NEW_VERSION, "no newer version")
        }
        if ((context as? Activity)?.isFinishing == true) return
        // Status 2 still gets 取消 here, though XUpdate forces that update, offering no way to skip.
        AlertDialog.Builder(context)
            .setTitle("发现新版本 ${info.versionName.orEmpty()}")
            .setMessage(info.modifyContent.orEmpty())
            .setPositiveButton("更新") { _, _ ->
                val url = info.downloadUrl.orEmpty()
                // XUpdate downloads and installs the APK itself; here 更新 only asks another app to
                // open DownloadUrl.
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    .onFailure { fail(UpdateError.DOWNLOAD_FAILED, "cannot open $url") }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun fail(code: Int, message: String) {
        XUpdate.get().failureListener?.onFailure(UpdateError(code, message))
    }
}

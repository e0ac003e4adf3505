/*
 * Process-wide holder for the context and session values. init must run before application is
 * read, versionCode is computed once when the companion initializes, and uid and token are read
 * and written through the StringPreference delegate.
 */
package com.jallanex.libcore.base

import android.annotation.SuppressLint
import android.content.Context
import com.jallanex.libcore.util.SystemUtils
import com.jallanex.libcore.util.preference.StringPreference

@SuppressLint("StaticFieldLeak")
class ContextHolder {
    companion object {
        @JvmStatic
        fun init(context: Context) {
            application = context
        }
        lateinit var application: Context
        @JvmStatic
        var versionCode = SystemUtils.getSystemVersion()
        @JvmStatic
        var channel = ""
        @JvmStatic
        var uid: String by StringPreference
        @JvmStatic
        var token: String by StringPreference
    }
}

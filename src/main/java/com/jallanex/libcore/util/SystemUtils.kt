package com.jallanex.libcore.util

import android.os.Build

object SystemUtils {
    /**
     * The Android version of the phone, e.g. "10".
     */
    @JvmStatic
    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""
}

package com.jallanex.libcore.util

import android.os.Build

object SystemUtils {
    /** The phone's Android version, e.g. "10". */
    @JvmStatic
    fun getSystemVersion(): String = Build.VERSION.RELEASE
}

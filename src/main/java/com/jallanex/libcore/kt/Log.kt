package com.jallanex.libcore.kt

import android.util.Log

/**
 * Logs the receiver's string form at error level.
 */
fun <T> T.errorLogInfo() {
    Log.e("errorLogInfo", toString())
}

package com.jallanex.pedometer.app.kt

import android.util.Log

private const val LOG_TAG = "pedometer"

/**
 * Writes the string to logcat at debug level.
 */
fun String.log() {
    Log.d(LOG_TAG, this)
}

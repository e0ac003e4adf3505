package com.jallanex.pedometer.app.kt

import android.util.Log

/** Writes the string to logcat at debug level. */
fun String.log() {
    Log.d("pedometer", this)
}

package com.jallanex.common.kt

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/** Shows msg as a short toast, on the main thread. */
fun Context.toast(msg: String) {
    val show = { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
}

fun Context.format(@StringRes id: Int, vararg args: Any?): String = getString(id, *args)

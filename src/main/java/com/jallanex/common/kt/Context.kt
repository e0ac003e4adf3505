package com.jallanex.common.kt

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Shows msg as a short toast; from another thread it is posted to the main thread.
 */
fun Context.toast(msg: String) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    } else {
        Handler(Looper.getMainLooper()).post { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }
}

/**
 * The string resource id formatted with args, as getString(id, args).
 */
fun Context.format(@StringRes id: Int, vararg args: Any?): String = getString(id, *args)

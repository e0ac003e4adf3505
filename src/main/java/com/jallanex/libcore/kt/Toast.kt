package com.jallanex.libcore.kt

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.jallanex.libcore.base.ContextHolder

/**
 * Shows msg as a short toast with the application context, on the main thread.
 */
fun toast(msg: String) {
    val show = { Toast.makeText(ContextHolder.application, msg, Toast.LENGTH_SHORT).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) {
        show()
    } else {
        Handler(Looper.getMainLooper()).post(show)
    }
}

/**
 * Shows this text as a short toast; same as toast(this).
 */
@JvmName("toastText")
fun String.toast() {
    toast(msg = this)
}

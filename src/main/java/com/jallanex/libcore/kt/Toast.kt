package com.jallanex.libcore.kt

import com.jallanex.common.kt.toast
import com.jallanex.libcore.base.ContextHolder

/** Shows msg as a short toast with the application context. */
fun toast(msg: String) = ContextHolder.application.toast(msg)

@JvmName("toastText")
fun String.toast() = toast(msg = this)

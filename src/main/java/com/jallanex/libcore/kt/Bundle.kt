package com.jallanex.libcore.kt

import android.os.Bundle

private const val KEY_STRING = "libcore_bundle_string"

/** Fragment arguments holding one string, read back with string() or string. */
fun bundle(value: String): Bundle = Bundle().apply { putString(KEY_STRING, value) }

/** The string stored by bundle(), or "" when there is none. */
fun Bundle?.string(): String = string ?: ""

val Bundle?.string: String?
    get() = this?.getString(KEY_STRING)

package com.jallanex.libcore.kt

import android.os.Bundle

/** The one key under which bundle() stores its value and string reads it. */
private const val KEY_STRING = "libcore_bundle_string"

/**
 * Fragment arguments holding one string, read back with string() or string.
 */
fun bundle(value: String): Bundle = Bundle().apply { putString(KEY_STRING, value) }

/**
 * The string stored by bundle(), or "" when there is none.
 */
fun Bundle?.string(): String = this?.getString(KEY_STRING) ?: ""

/**
 * The string stored by bundle(), or null when there is none.
 */
val Bundle?.string: String?
    get() = this?.getString(KEY_STRING)

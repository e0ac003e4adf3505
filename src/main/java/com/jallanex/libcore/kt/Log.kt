/*
 * Logs any value's toString() at error level, tagged errorLogInfo.
 */
package com.jallanex.libcore.kt

import android.util.Log

fun <T> T.errorLogInfo() {
    Log.e("errorLogInfo", toString())
}

/*
 * Converts dp to whole pixels: 10dp at density 1.5 is 15.
 */
package com.jallanex.libcore.util

import android.content.Context

object UIUtils {
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

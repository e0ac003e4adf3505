package com.jallanex.libcore.view.compose

import android.content.Context
import android.util.AttributeSet

/** The android:text and android:hint of a compose view's XML tag ("" when missing). */
internal fun readTextAndHint(context: Context, attrs: AttributeSet?): Pair<String, String> {
    val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text, android.R.attr.hint))
    val result = Pair(array.getText(0)?.toString() ?: "", array.getText(1)?.toString() ?: "")
    array.recycle()
    return result
}

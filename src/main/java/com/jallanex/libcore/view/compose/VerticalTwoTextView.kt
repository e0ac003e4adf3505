package com.jallanex.libcore.view.compose

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Two centred lines of text, one above the other. The top text starts as `android:text` and the
 * bottom text as `android:hint`.
 */
class VerticalTwoTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val topView = TextView(context)
    private val bottomView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val (top, bottom) = readTextAndHint(context, attrs)
        topView.text = top
        topView.setTextColor(Color.BLACK)
        topView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        bottomView.text = bottom
        bottomView.setTextColor(Color.GRAY)
        bottomView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        listOf(topView, bottomView).forEach {
            it.gravity = Gravity.CENTER
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setTopText(text: String) {
        topView.text = text
    }

    fun setBottomText(text: String) {
        bottomView.text = text
    }
}

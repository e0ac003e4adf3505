package com.jallanex.libcore.view.compose

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row with a label on the left and a value on the right. The left text starts as `android:text`
 * and the right text as `android:hint`.
 */
class HorizontalTwoTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val leftView = TextView(context)
    private val rightView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val (left, right) = readTextAndHint(context, attrs)
        leftView.text = left
        leftView.setTextColor(Color.BLACK)
        rightView.text = right
        rightView.setTextColor(Color.GRAY)
        rightView.gravity = Gravity.END
        listOf(leftView, rightView).forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f) }
        addView(leftView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setLeftText(text: String) {
        leftView.text = text
    }

    fun setRightText(text: String) {
        rightView.text = text
    }
}

/*
 * Lays out two text views in one horizontal row, fills them from the tag's text and hint through
 * readTextAndHint, and lets callers replace either one later with the two setters.
 */
package com.jallanex.libcore.view.compose

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A label on the left (android:text) and a value on the right (android:hint). */
class HorizontalTwoTextView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val leftView = TextView(context)
    private val rightView = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        val (left, right) = readTextAndHint(context, attrs)
        leftView.text = left
        leftView.setTextColor(Color.BLACK)
        rightView.text = right
        rightView.setTextColor(Color.GRAY)
        // Zero width with weight 1 makes the left view take all the space the right view's own
        // width leaves, which pushes the value to the right edge.
        addView(leftView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightView)
    }

    fun setLeftText(text: String) {
        leftView.text = text
    }

    fun setRightText(text: String) {
        rightView.text = text
    }
}

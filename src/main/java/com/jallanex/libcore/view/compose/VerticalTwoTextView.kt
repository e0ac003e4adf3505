/*
 * Stacks a black 15sp line over a grey 12sp line and fills them from the tag's text and hint
 * through readTextAndHint. Each setter later replaces one line without touching the other.
 */
package com.jallanex.libcore.view.compose

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** Two centred lines: the top text starts as android:text, the bottom one as android:hint. */
class VerticalTwoTextView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val topView = TextView(context)
    private val bottomView = TextView(context)

    init {
        orientation = VERTICAL
        // CENTER centres each line horizontally and the pair as a block vertically, because both
        // children only wrap their content.
        gravity = Gravity.CENTER
        val (top, bottom) = readTextAndHint(context, attrs)
        topView.text = top
        topView.setTextColor(Color.BLACK)
        topView.textSize = 15f
        bottomView.text = bottom
        bottomView.setTextColor(Color.GRAY)
        bottomView.textSize = 12f
        addView(topView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(bottomView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTopText(text: String) {
        topView.text = text
    }

    fun setBottomText(text: String) {
        bottomView.text = text
    }
}

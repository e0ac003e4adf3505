package com.jallanex.libcore.view.compose

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A volume meter: a row of bars rising left to right, lit up to the current volume (0 to 100).
 */
class EnVolumeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var volume = 0

    fun updateVolumeValue(value: Int) {
        volume = value.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = (width - paddingLeft - paddingRight).toFloat()
        val contentHeight = (height - paddingTop - paddingBottom).toFloat()
        if (contentWidth <= 0 || contentHeight <= 0) return
        // Each bar takes 2/3 of its slot; the gap is the remaining third.
        val slot = contentWidth / BARS
        val lit = (volume * BARS + 99) / 100
        for (i in 0 until BARS) {
            paint.color = if (i < lit) LIT_COLOR else Color.LTGRAY
            val left = paddingLeft + i * slot
            val top = paddingTop + contentHeight * (BARS - 1 - i) / BARS
            canvas.drawRect(left, top, left + slot * 2 / 3, paddingTop + contentHeight, paint)
        }
    }

    private companion object {
        const val BARS = 5
        val LIT_COLOR = Color.parseColor("#FF9800")
    }
}

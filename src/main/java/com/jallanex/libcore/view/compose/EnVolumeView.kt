package com.jallanex.libcore.view.compose

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A volume meter: five bars rising left to right, lit up to the volume (0 to 100). */
class EnVolumeView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var volume = 0

    fun updateVolumeValue(value: Int) {
        volume = value.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Each bar takes 2/3 of its slot.
        val slot = width / 5f
        val lit = (volume * 5 + 99) / 100
        for (i in 0 until 5) {
            paint.color = if (i < lit) Color.parseColor("#FF9800") else Color.LTGRAY
            canvas.drawRect(i * slot, height * (4 - i) / 5f, i * slot + slot * 2 / 3, height.toFloat(), paint)
        }
    }
}

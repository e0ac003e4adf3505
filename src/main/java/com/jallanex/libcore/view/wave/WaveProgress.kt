package com.jallanex.libcore.view.wave

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

/**
 * A circle filled by a wave up to [value] out of [MAX_VALUE] steps, with the value written in
 * the centre.
 */
class WaveProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var current = 0

    val value: Int
        get() = current

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFE082") }
    private val wavePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFB300") }
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
    }
    private val clip = Path()
    private val wave = Path()

    fun setValue(value: Float) {
        setValue(value.toInt())
    }

    fun setValue(value: Int) {
        current = value.coerceAtLeast(0)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2f
        if (radius <= 0) return
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        canvas.drawCircle(cx, cy, radius, circlePaint)

        // The wave's mean level rises from the bottom of the circle to its top as value nears MAX_VALUE.
        val level = cy + radius - 2 * radius * min(current, MAX_VALUE) / MAX_VALUE
        val amplitude = radius / 12
        wave.reset()
        wave.moveTo(cx - radius, cy + radius)
        var x = cx - radius
        while (x <= cx + radius) {
            wave.lineTo(x, level + amplitude * sin(2 * PI * (x - cx + radius) / radius).toFloat())
            x += 2f
        }
        wave.lineTo(cx + radius, cy + radius)
        wave.close()
        clip.reset()
        clip.addCircle(cx, cy, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        canvas.drawPath(wave, wavePaint)
        canvas.restore()

        valuePaint.textSize = radius / 2.5f
        labelPaint.textSize = radius / 6
        canvas.drawText(current.toString(), cx, cy + valuePaint.textSize / 3, valuePaint)
        canvas.drawText("今日步数", cx, cy - valuePaint.textSize / 1.5f, labelPaint)
    }

    private companion object {
        /** The steps that fill the circle. */
        const val MAX_VALUE = 10000
    }
}

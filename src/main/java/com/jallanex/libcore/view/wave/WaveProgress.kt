/*
 * Draws everything in onDraw from the one stored value: a pale disc, a darker wave clipped to the
 * disc whose level follows the value, and the number under a fixed label. setValue raises
 * negatives to 0 and redraws; a value above 10000 is still printed as is but fills no higher than
 * full.
 */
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

/** A circle filled by a wave up to value out of 10000 steps, with the value written in the centre. */
class WaveProgress(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var current = 0

    val value: Int
        get() = current

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val clip = Path()
    private val wave = Path()

    fun setValue(value: Float) = setValue(value.toInt())

    fun setValue(value: Int) {
        current = value.coerceAtLeast(0)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = min(width, height) / 2f
        val cx = width / 2f
        val cy = height / 2f
        paint.color = Color.parseColor("#FFE082")
        canvas.drawCircle(cx, cy, radius, paint)

        // The wave's mean level rises from the circle's bottom to its top as the value nears 10000.
        val level = cy + radius - 2 * radius * min(current, 10000) / 10000
        // For example, with radius 100, cy 100 and value 2500, the level is 200 - 200 * 2500 /
        // 10000 = 150, a quarter of the way up.
        wave.reset()
        wave.moveTo(cx - radius, cy + radius)
        var x = cx - radius
        while (x <= cx + radius) {
            // The amplitude is radius / 12 and one sine period spans one radius, so two crests
            // cross the diameter, sampled every 2 px.
            wave.lineTo(x, level + radius / 12 * sin(2 * PI * (x - cx + radius) / radius).toFloat())
            x += 2f
        }
        // Dropping back to the bottom edge closes the area under the wave, which the circle clip
        // then trims to the disc.
        wave.lineTo(cx + radius, cy + radius)
        clip.reset()
        clip.addCircle(cx, cy, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        paint.color = Color.parseColor("#FFB300")
        canvas.drawPath(wave, paint)
        canvas.restore()

        paint.color = Color.DKGRAY
        val valueSize = radius / 2.5f
        paint.textSize = radius / 6
        canvas.drawText("今日步数", cx, cy - valueSize / 1.5f, paint)
        paint.textSize = valueSize
        paint.isFakeBoldText = true
        canvas.drawText(current.toString(), cx, cy + valueSize / 3, paint)
        paint.isFakeBoldText = false
    }
}

/*
 * Draws a text view with white corner brackets: after the normal drawing, L-shaped strokes are
 * added at the top-left and bottom-right corners, each arm a quarter of the view height, and
 * setting text forces a redraw.
 */
package com.jallanex.pedometer.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class FrameTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        val w = width
        val h = height
        val mPaint = Paint()

        mPaint.color = Color.WHITE
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = 4.0f
        // Integer division, so a 100-pixel-high view gives dis 25 and each bracket arm is 25
        // pixels long.
        var dis = h / 4

        //左上角和右下角的L型路径
        val path = Path()
        path.moveTo(0f, dis.toFloat())
        path.lineTo(0f, 0f)
        path.lineTo(dis.toFloat(), 0f)
        canvas?.drawPath(path, mPaint)
        path.moveTo(width.toFloat(), (h - dis).toFloat())
        path.lineTo(width.toFloat(), h.toFloat())
        path.lineTo((w - dis).toFloat(), h.toFloat())
        canvas?.drawPath(path, mPaint)




    }


    fun setText(content: String) {
        super.setText(content)
        invalidate()
    }
}

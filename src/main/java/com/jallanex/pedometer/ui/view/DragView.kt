package com.jallanex.pedometer.ui.view

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs

/** An image the user can drag around inside its parent; a touch that does not move is a click. */
class DragView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val down = PointF() // the touch's start on screen
    private val start = PointF() // the view's position then
    private var dragging = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                down.set(event.rawX, event.rawY)
                start.set(x, y)
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - down.x
                val dy = event.rawY - down.y
                dragging = dragging || abs(dx) > touchSlop || abs(dy) > touchSlop
                if (dragging) {
                    val parentView = parent as View
                    x = (start.x + dx).coerceIn(0f, (parentView.width - width).coerceAtLeast(0).toFloat())
                    y = (start.y + dy).coerceIn(0f, (parentView.height - height).coerceAtLeast(0).toFloat())
                }
            }
            MotionEvent.ACTION_UP -> if (!dragging) performClick()
        }
        return true
    }
}

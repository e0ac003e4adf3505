package com.jallanex.common.kt

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun invisible(view: View) {
    view.visibility = View.INVISIBLE
}

/**
 * Hides the view at once (GONE) while it fades out; a view already hidden is left as it is.
 */
fun goneWithAnim(view: View) {
    if (view.visibility != View.VISIBLE) {
        view.visibility = View.GONE
        return
    }
    // A view with a running animation is still drawn by its parent after it becomes GONE.
    view.startAnimation(AlphaAnimation(1f, 0f).apply { duration = 300 })
    view.visibility = View.GONE
}

/**
 * Draws the view into a new bitmap of its size; a view not laid out yet is measured first.
 */
fun createBitmap(view: View): Bitmap {
    if (view.width <= 0 || view.height <= 0) {
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
    val bitmap = Bitmap.createBitmap(
        view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888
    )
    view.draw(Canvas(bitmap))
    return bitmap
}

/**
 * Counts down on the main thread: the view is disabled and shows the seconds left ("59s"), then
 * shows text and is enabled again, also when the job is cancelled.
 */
fun TextView.countDown(seconds: Int, text: String): Job {
    val view = this
    return CoroutineScope(Dispatchers.Main.immediate).launch {
        view.isEnabled = false
        try {
            for (left in seconds downTo 1) {
                view.text = "${left}s"
                delay(1000)
            }
        } finally {
            view.text = text
            view.isEnabled = true
        }
    }
}

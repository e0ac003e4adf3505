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

/** Hides the view (GONE) at once while a visible one fades out. */
fun goneWithAnim(view: View) {
    if (view.visibility == View.VISIBLE) view.startAnimation(AlphaAnimation(1f, 0f).apply { duration = 300 })
    view.visibility = View.GONE
}

/** Draws the view into a bitmap of its size; a view not laid out yet is measured first. */
fun createBitmap(view: View): Bitmap {
    if (view.width <= 0 || view.height <= 0) {
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}

/** Disables the view while it shows the seconds left ("59s"); then, or when cancelled, shows text. */
fun TextView.countDown(seconds: Int, text: String): Job = CoroutineScope(Dispatchers.Main.immediate).launch {
    isEnabled = false
    try {
        for (left in seconds downTo 1) {
            this@countDown.text = "${left}s"
            delay(1000)
        }
    } finally {
        this@countDown.text = text
        isEnabled = true
    }
}

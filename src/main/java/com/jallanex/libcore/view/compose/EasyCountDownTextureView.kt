package com.jallanex.libcore.view.compose

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/**
 * Counts down to zero, showing the time left as HH:mm:ss and ticking each second. The ticking
 * stops while the view is detached and resumes, at the right time, when it is attached again.
 */
class EasyCountDownTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var endTime = 0L

    private val tick = object : Runnable {
        override fun run() {
            val left = endTime - SystemClock.elapsedRealtime()
            text = format(left.coerceAtLeast(0))
            if (left > 0) {
                // Wakes at the next whole second of the time left.
                postDelayed(this, (left - 1) % 1000 + 1)
            }
        }
    }

    /**
     * Starts counting down [millis] milliseconds from now.
     */
    fun setTime(millis: Long) {
        endTime = SystemClock.elapsedRealtime() + millis
        removeCallbacks(tick)
        tick.run()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (endTime != 0L) {
            removeCallbacks(tick)
            tick.run()
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    private fun format(millis: Long): String {
        // Rounds up, so the display reaches 00:00:00 exactly when the time is over.
        val seconds = (millis + 999) / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}

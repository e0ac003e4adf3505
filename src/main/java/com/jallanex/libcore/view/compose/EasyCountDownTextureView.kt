package com.jallanex.libcore.view.compose

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/** Counts down to zero as HH:mm:ss, ticking each second while attached. */
class EasyCountDownTextureView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var endTime = 0L

    private val tick = object : Runnable {
        override fun run() {
            val left = (endTime - SystemClock.elapsedRealtime()).coerceAtLeast(0)
            // Rounded up, so 00:00:00 shows exactly when the time is over.
            val seconds = (left + 999) / 1000
            text = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
            // Wakes at the next whole second of the time left.
            if (left > 0) postDelayed(this, (left - 1) % 1000 + 1)
        }
    }

    /** Starts counting down millis milliseconds from now. */
    fun setTime(millis: Long) {
        endTime = SystemClock.elapsedRealtime() + millis
        removeCallbacks(tick)
        tick.run()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (endTime != 0L) setTime(endTime - SystemClock.elapsedRealtime())
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}

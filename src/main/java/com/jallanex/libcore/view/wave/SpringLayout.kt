package com.jallanex.libcore.view.wave

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A layout that bounces its content like a spring, once every two seconds, until [onDestroy].
 */
class SpringLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var animator: ObjectAnimator? = null

    /**
     * Starts the bouncing after [delay] milliseconds; a running one starts over.
     */
    fun startSpringAnimation(delay: Long = 0): SpringLayout {
        animator?.cancel()
        // One cycle: a quick stretch, an overshoot back and a settle, then rest for the remainder.
        val frames = arrayOf(
            Keyframe.ofFloat(0f, 1f),
            Keyframe.ofFloat(0.1f, 1.15f),
            Keyframe.ofFloat(0.2f, 0.92f),
            Keyframe.ofFloat(0.3f, 1.04f),
            Keyframe.ofFloat(0.4f, 1f),
            Keyframe.ofFloat(1f, 1f)
        )
        animator = ObjectAnimator.ofPropertyValuesHolder(
            this,
            PropertyValuesHolder.ofKeyframe(View.SCALE_X, *frames),
            PropertyValuesHolder.ofKeyframe(View.SCALE_Y, *frames)
        ).apply {
            duration = 2000
            startDelay = delay
            repeatCount = ValueAnimator.INFINITE
            start()
        }
        return this
    }

    fun onDestroy() {
        animator?.cancel()
        animator = null
        scaleX = 1f
        scaleY = 1f
    }
}

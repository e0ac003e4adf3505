package com.jallanex.libcore.view.wave

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** A layout that bounces its content like a spring, once every two seconds, until onDestroy. */
class SpringLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var animator: ObjectAnimator? = null

    fun startSpringAnimation(delay: Long = 0): SpringLayout {
        // A quick stretch, an overshoot back and a settle, then rest for the remainder.
        val frames = floatArrayOf(1f, 1.15f, 0.92f, 1.04f, 1f)
            .mapIndexed { i, scale -> Keyframe.ofFloat(i / 10f, scale) }
            .plus(Keyframe.ofFloat(1f, 1f)).toTypedArray()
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
        scaleX = 1f
        scaleY = 1f
    }
}

/*
 * The private constructor makes Builder the only way to get a dialog: the builder creates it at
 * once and each setter changes that dialog directly. build then sets up its window (transparent,
 * bottom gravity, full width) and returns the same instance.
 */
package com.jallanex.libcore.view.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialog

/** A full-width dialog at the bottom of the window, built by Builder. */
class BottomDialog private constructor(context: Context) : AppCompatDialog(context) {

    private var backCancelable = true

    init {
        // Requested in init, before any content is set, because window features cannot be
        // requested after setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onBackPressed() {
        // With backCancelable false the back key is ignored, while touches outside are still
        // governed separately by isCancelable.
        if (backCancelable) super.onBackPressed()
    }

    class Builder(context: Context) {
        private val dialog = BottomDialog(context)

        /** Whether a touch outside closes the dialog. */
        fun isCancelable(cancelable: Boolean): Builder = apply { dialog.setCanceledOnTouchOutside(cancelable) }

        /** Whether the back key closes the dialog. */
        fun isBackCancelable(backCancelable: Boolean): Builder = apply { dialog.backCancelable = backCancelable }

        fun view(view: View): Builder = apply { dialog.setContentView(view) }

        fun build(): BottomDialog = dialog.apply {
            window!!.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setWindowAnimations(android.R.style.Animation_InputMethod)
            }
        }
    }
}

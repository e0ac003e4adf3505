package com.jallanex.libcore.view.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialog

/**
 * A full-width dialog anchored to the bottom of the window, built by [Builder].
 */
class BottomDialog private constructor(
    context: Context,
    private val backCancelable: Boolean
) : AppCompatDialog(context) {

    override fun onBackPressed() {
        if (backCancelable) super.onBackPressed()
    }

    class Builder(private val context: Context) {
        private var cancelable = true
        private var backCancelable = true
        private var view: View? = null

        /** Whether a touch outside the dialog closes it. */
        fun isCancelable(cancelable: Boolean): Builder = apply { this.cancelable = cancelable }

        /** Whether the back key closes the dialog. */
        fun isBackCancelable(backCancelable: Boolean): Builder = apply { this.backCancelable = backCancelable }

        fun view(view: View): Builder = apply { this.view = view }

        fun build(): BottomDialog {
            val dialog = BottomDialog(context, backCancelable)
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(checkNotNull(view) { "BottomDialog needs a view" })
            // Dialog only closes on an outside touch while it is cancelable; the back key is
            // filtered in onBackPressed instead.
            dialog.setCancelable(cancelable || backCancelable)
            dialog.setCanceledOnTouchOutside(cancelable)
            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setWindowAnimations(android.R.style.Animation_InputMethod)
            }
            return dialog
        }
    }
}

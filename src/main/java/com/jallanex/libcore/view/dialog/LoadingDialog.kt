/*
 * Builds the whole dialog in its constructor: a dark, translucent, rounded panel holding a spinner
 * above a white message. Builder creates one instance up front and each setter changes it
 * directly, so create returns that same instance rather than a new one.
 */
package com.jallanex.libcore.view.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog

/** A small spinner with a message ("加载中..." unless Builder sets one). */
class LoadingDialog(context: Context) : AppCompatDialog(context) {

    private val messageView = TextView(context)

    init {
        // Must come before the setContentView below, because window features cannot be requested
        // once content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        messageView.text = "加载中..."
        messageView.setTextColor(Color.WHITE)
        messageView.setPadding(0, padding / 2, 0, 0)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                // The CC alpha byte makes the panel about 80% opaque.
                setColor(Color.parseColor("#CC000000"))
                cornerRadius = 8 * density
            }
            addView(ProgressBar(context))
            addView(messageView)
        })
        // A transparent window background leaves only the rounded panel visible, without the
        // dialog's default frame around it.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    class Builder(context: Context) {
        private val dialog = LoadingDialog(context)

        fun setMessage(message: String): Builder = apply { dialog.messageView.text = message }

        /** Whether the back key closes the dialog. */
        fun setCancelable(cancelable: Boolean): Builder = apply { dialog.setCancelable(cancelable) }

        /** Whether a touch outside closes the dialog. */
        fun setCancelOutside(cancelOutside: Boolean): Builder = apply { dialog.setCanceledOnTouchOutside(cancelOutside) }

        fun create(): LoadingDialog = dialog
    }
}

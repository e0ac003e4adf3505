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

/**
 * A small spinner with a message. Use the constructor for the default message, or [Builder].
 */
class LoadingDialog(context: Context) : AppCompatDialog(context) {

    private val messageView = TextView(context)

    init {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        messageView.text = "加载中..."
        messageView.setTextColor(Color.WHITE)
        messageView.setPadding(0, padding / 2, 0, 0)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#CC000000"))
                cornerRadius = 8 * density
            }
            addView(ProgressBar(context))
            addView(messageView)
        }
        setContentView(content)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    private fun setMessage(message: String) {
        messageView.text = message
    }

    class Builder(private val context: Context) {
        private var message: String? = null
        private var cancelable = true
        private var cancelOutside = true

        fun setMessage(message: String): Builder = apply { this.message = message }

        /** Whether the back key closes the dialog. */
        fun setCancelable(cancelable: Boolean): Builder = apply { this.cancelable = cancelable }

        /** Whether a touch outside the dialog closes it (only while cancelable). */
        fun setCancelOutside(cancelOutside: Boolean): Builder = apply { this.cancelOutside = cancelOutside }

        fun create(): LoadingDialog = LoadingDialog(context).apply {
            message?.let { setMessage(it) }
            setCancelable(cancelable)
            setCanceledOnTouchOutside(cancelable && cancelOutside)
        }
    }
}

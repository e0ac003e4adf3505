package com.jallanex.libcore.view.compose

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * An exchange button whose label comes from `android:text`. [showDialog] asks the user to confirm
 * the exchange of that label.
 */
class ExchangeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val label = readTextAndHint(context, attrs).first

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        addView(TextView(context).apply {
            text = label
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Shows the confirm dialog; 确定 hands the dialog to [block], 取消 just closes it.
     */
    fun showDialog(block: (AlertDialog?) -> Unit) {
        var dialog: AlertDialog? = null
        dialog = AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("确定兑换$label?")
            .setPositiveButton("确定") { _, _ -> block(dialog) }
            .setNegativeButton("取消", null)
            .create()
        dialog.show()
    }
}

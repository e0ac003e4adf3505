package com.jallanex.libcore.view.compose

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/** An exchange button labelled by android:text; showDialog asks to confirm that exchange. */
class ExchangeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val label = readTextAndHint(context, attrs).first

    init {
        gravity = Gravity.CENTER
        addView(TextView(context).apply {
            text = label
            gravity = Gravity.CENTER
            textSize = 12f
        })
    }

    /** 确定 hands the dialog to block, 取消 just closes it. */
    fun showDialog(block: (AlertDialog?) -> Unit) {
        lateinit var dialog: AlertDialog
        dialog = AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("确定兑换$label?")
            .setPositiveButton("确定") { _, _ -> block(dialog) }
            .setNegativeButton("取消", null)
            .show()
    }
}

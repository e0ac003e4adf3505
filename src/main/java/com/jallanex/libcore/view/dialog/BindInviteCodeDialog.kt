package com.jallanex.libcore.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog

/**
 * Asks for an inviter's code. 确定 passes the entered code to the block, and the dialog closes only
 * when the block answers true.
 */
class BindInviteCodeDialog {

    fun show(activity: Activity, text: String, block: (inviteCode: String) -> Boolean) {
        val input = EditText(activity).apply {
            hint = text.ifEmpty { "请输入邀请码" }
            inputType = InputType.TYPE_CLASS_NUMBER
            isSingleLine = true
        }
        val padding = (20 * activity.resources.displayMetrics.density).toInt()
        val frame = FrameLayout(activity).apply {
            setPadding(padding, padding / 2, padding, 0)
            addView(input)
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle("填写邀请码")
            .setView(frame)
            .setPositiveButton("确定", null)
            .setNegativeButton("取消", null)
            .create()
        dialog.show()
        // Set after show(), so a refused code keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val code = input.text.toString().trim()
            if (code.isEmpty()) {
                input.error = "请输入邀请码"
            } else if (block(code)) {
                dialog.dismiss()
            }
        }
    }
}

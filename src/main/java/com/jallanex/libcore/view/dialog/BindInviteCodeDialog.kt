package com.jallanex.libcore.view.dialog

import android.app.Activity
import android.text.InputType

/** Asks for an inviter's code; 确定 passes it to block and closes the dialog when block answers true. */
class BindInviteCodeDialog {

    fun show(activity: Activity, text: String, block: (inviteCode: String) -> Boolean) {
        val input = editText(activity, text.ifEmpty { "请输入邀请码" }, InputType.TYPE_CLASS_NUMBER)
        showInputDialog(activity, "填写邀请码", input) { dialog ->
            val code = input.text.toString().trim()
            if (code.isEmpty()) input.error = "请输入邀请码" else if (block(code)) dialog.dismiss()
        }
    }
}

/*
 * Builds the phone-binding dialog and the two helpers shared with the other input dialogs:
 * editText makes single-line inputs, and showInputDialog wraps content in a padded frame and takes
 * over the positive button. 获取验证码 and 确定 report to the same block, told apart by type. The
 * 60-second countdown between them is cancelled whenever the dialog is dismissed.
 */
package com.jallanex.libcore.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.CountDownTimer
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog

/** 获取验证码 calls block with type 1 and the phone number, then waits 60 s; 确定 with type 2 and the code. */
class BindPhoneDialog {

    fun show(activity: Activity, block: (type: Int, content: String) -> Unit) {
        val phoneInput = editText(activity, "请输入手机号", InputType.TYPE_CLASS_PHONE)
        val codeInput = editText(activity, "请输入验证码", InputType.TYPE_CLASS_NUMBER)
        val codeButton = Button(activity).apply { text = "获取验证码" }
        val timer = object : CountDownTimer(60_000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds, so the label never reads 0s while time remains; e.g.
                // 59001 ms left gives (59001 + 999) / 1000 = 60s.
                codeButton.text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                codeButton.isEnabled = true
                codeButton.text = "获取验证码"
            }
        }
        codeButton.setOnClickListener {
            val phone = phoneInput.text.toString().trim()
            if (phone.isEmpty()) {
                phoneInput.error = "手机号不能为空"
            } else {
                block(1, phone)
                // Stays disabled until onFinish re-enables it, so a second request has to wait out
                // the full 60 s.
                codeButton.isEnabled = false
                timer.start()
            }
        }
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(LinearLayout(activity).apply {
                addView(phoneInput, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                addView(codeButton)
            })
            addView(codeInput)
        }
        // The setOnDismissListener chained on the returned dialog stops the countdown however the
        // dialog closes, whether by 确定, 取消 or cancelling, so onTick never updates a closed dialog.
        showInputDialog(activity, "绑定手机号", content) { dialog ->
            val code = codeInput.text.toString().trim()
            if (code.isEmpty()) {
                codeInput.error = "验证码不能为空"
            } else {
                // The dialog closes right after block returns; unlike the invite-code dialog,
                // block here has no say in whether it stays open.
                block(2, code)
                dialog.dismiss()
            }
        }.setOnDismissListener { timer.cancel() }
    }
}

internal fun editText(activity: Activity, hint: String, type: Int) = EditText(activity).apply {
    this.hint = hint
    inputType = type
    isSingleLine = true
}

/** Shows content in a dialog whose 确定 runs onOk, which closes the dialog itself when it is done. */
internal fun showInputDialog(activity: Activity, title: String, content: View, onOk: (AlertDialog) -> Unit): AlertDialog {
    val padding = (20 * activity.resources.displayMetrics.density).toInt()
    val frame = FrameLayout(activity).apply {
        setPadding(padding, padding / 2, padding, 0)
        addView(content)
    }
    val dialog = AlertDialog.Builder(activity)
        .setTitle(title)
        .setView(frame)
        .setPositiveButton("确定", null)
        .setNegativeButton("取消", null)
        .show()
    // Set after show() because getButton only returns the button once the dialog is shown;
    // replacing its listener bypasses the automatic dismiss, so the dialog stays open until onOk
    // dismisses it.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { onOk(dialog) }
    return dialog
}

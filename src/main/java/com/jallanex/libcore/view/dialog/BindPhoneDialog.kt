package com.jallanex.libcore.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.CountDownTimer
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog

/**
 * Verifies a phone number. 获取验证码 calls the block with type 1 and the phone number, then waits
 * 60 s before it can be tapped again; 确定 calls it with type 2 and the code, and closes the dialog.
 */
class BindPhoneDialog {

    private var timer: CountDownTimer? = null

    fun show(activity: Activity, block: (type: Int, content: String) -> Unit) {
        val phoneInput = EditText(activity).apply {
            hint = "请输入手机号"
            inputType = InputType.TYPE_CLASS_PHONE
            isSingleLine = true
        }
        val codeButton = Button(activity).apply { text = CODE_TEXT }
        val codeInput = EditText(activity).apply {
            hint = "请输入验证码"
            inputType = InputType.TYPE_CLASS_NUMBER
            isSingleLine = true
        }
        val padding = (20 * activity.resources.displayMetrics.density).toInt()
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
            addView(LinearLayout(activity).apply {
                addView(phoneInput, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                addView(codeButton)
            })
            addView(codeInput)
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle("绑定手机号")
            .setView(content)
            .setPositiveButton("确定", null)
            .setNegativeButton("取消", null)
            .create()
        dialog.setOnDismissListener { timer?.cancel() }
        dialog.show()

        codeButton.setOnClickListener {
            val phone = phoneInput.text.toString().trim()
            if (phone.isEmpty()) {
                phoneInput.error = "手机号不能为空"
                return@setOnClickListener
            }
            block(1, phone)
            startCountDown(codeButton)
        }
        // Set after show(), so an empty code keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val code = codeInput.text.toString().trim()
            if (code.isEmpty()) {
                codeInput.error = "验证码不能为空"
                return@setOnClickListener
            }
            block(2, code)
            dialog.dismiss()
        }
    }

    private fun startCountDown(button: Button) {
        button.isEnabled = false
        timer?.cancel()
        timer = object : CountDownTimer(60_000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                button.text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                button.isEnabled = true
                button.text = CODE_TEXT
            }
        }.start()
    }

    private companion object {
        const val CODE_TEXT = "获取验证码"
    }
}

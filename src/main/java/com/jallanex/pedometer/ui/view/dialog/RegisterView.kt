/*
 * Builds a registration form inside a dialog that is shown as soon as the view is constructed. The
 * code button remembers the trimmed phone field, checks it, starts a countdown on the button and
 * passes 1 with the number to block. The register button refills the check map from the phone,
 * code and password fields and passes 2 with the code and password joined by "%". The number
 * remembered on the code request must match the current phone field, so a code must be requested
 * first. closeDialog dismisses the dialog and cancels the countdown.
 */
package com.jallanex.pedometer.ui.view.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.jallanex.common.kt.countDown
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.kt.isDiscontent
import kotlinx.coroutines.Job

/**
 * Registration dialog. [block] gets 1 with the phone number when a code is requested,
 * and 2 with "code%password" when registering.
 */
class RegisterView(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, block: (Int, String) -> Unit = { _, _ -> }
) :
    LinearLayout(context, attrs, defStyleAttr) {
    // Keys are validation messages and values say whether that check failed; insertion order keeps
    // checks in the order added, and each click clears and refills it before isDiscontent decides
    // whether to stop.
    private val conditionMap = LinkedHashMap<String, Boolean>()
    // Set on every code request, even to an empty number, and compared against the phone field on
    // register.
    private var phoneNum: String = ""
    private var phoneCode: String = ""
    private val dialog: AppCompatDialog by lazy { BaseDialog(context) }
    private var countJob: Job? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_register, this)
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            closeDialog()
        }
        dialog.setContentView(this)
        dialog.show()
        findViewById<TextView>(R.id.tvCode).setOnClickListener {
            val phone = findViewById<EditText>(R.id.etPhone).text.toString().trim()
            conditionMap.clear()
            phoneNum = phone
            conditionMap["手机号不能为空"] = phone.isEmpty()
            if (conditionMap.isDiscontent()) return@setOnClickListener
            // The returned job is kept so closeDialog can cancel the countdown.
            countJob = findViewById<TextView>(R.id.tvCode).countDown(60, "获取验证码")
            block(1, phone)
        }
        findViewById<TextView>(R.id.tvRegister).setOnClickListener {
            conditionMap.clear()
            conditionMap["手机号不能为空"] = findViewById<EditText>(R.id.etPhone).text.toString().trim().isEmpty()
            phoneCode = findViewById<EditText>(R.id.etCode).text.toString().trim()
            conditionMap["验证码不能为空"] = phoneCode.isEmpty()
            conditionMap["请先获取验证码"] = phoneNum.isEmpty()
            conditionMap["手机号不一致"] = findViewById<EditText>(R.id.etPhone).text.toString().trim() != phoneNum
            val pwd = findViewById<EditText>(R.id.etPwd).text.toString().trim()
            conditionMap["密码不能为空"] = pwd.isEmpty()
            if (conditionMap.isDiscontent()) return@setOnClickListener
            block(2, "$phoneCode%$pwd")
        }
    }

    fun closeDialog() {
        dialog.dismiss()
        countJob?.cancel()
    }
}

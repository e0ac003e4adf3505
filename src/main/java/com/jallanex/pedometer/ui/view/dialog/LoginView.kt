/*
 * Login form view that puts itself into a BaseDialog and shows it as soon as it is built. Each
 * button reports to the caller's block with an action code: 1 with the phone number when a code is
 * requested, 2 with the entered code on login, and 3 with an empty string for the ivWxLogin image.
 * Codes 1 and 2 are sent only after their input checks pass. Register and close dismiss the dialog
 * and cancel any running countdown.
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
import com.jallanex.common.constant.EventSimple
import com.jallanex.common.kt.countDown
import com.jallanex.common.kt.post
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.kt.EVENT_SHOW_REGISTER_DIALOG
import com.jallanex.pedometer.app.kt.isDiscontent

class LoginView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    block: (Int, String) -> Unit = { _, _ -> }
) :
    LinearLayout(context, attrs, defStyle) {
    private var countJob: kotlinx.coroutines.Job? = null
    private val dialog: AppCompatDialog by lazy { BaseDialog(context) }
    private var phoneCode = ""
    private var phoneNum = ""
    // Maps each error message to whether that failure holds; it is cleared before every check so
    // only the current click's conditions count.
    private val conditionMap = LinkedHashMap<String, Boolean>()

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_login, this)

        view.findViewById<TextView>(R.id.tvRegister).setOnClickListener {
            post(EventSimple(EVENT_SHOW_REGISTER_DIALOG))
            closeDialog()

        }
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            closeDialog()
        }
        dialog.setContentView(this)
        dialog.show()
        //获取验证码
        view.findViewById<TextView>(R.id.tvCode).setOnClickListener {
            val phone = findViewById<EditText>(R.id.etPhone).text.toString().trim()
            conditionMap.clear()
            this.phoneNum = phone
            conditionMap["手机号不能为空"] = phone.isEmpty()
            if (conditionMap.isDiscontent())
                return@setOnClickListener
            val countDownTv = findViewById<TextView>(R.id.tvCode)
            // Keeps the job returned by countDown so closeDialog can cancel it.
            this.countJob = countDownTv.countDown(60, "获取验证码")
            block.invoke(1, phone)
        }


        view.findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            conditionMap.clear()
            conditionMap["手机号不能为空"] = findViewById<EditText>(R.id.etPhone).text.toString().trim().isEmpty()
            this.phoneCode = findViewById<EditText>(R.id.etCode).text.toString().trim()
            conditionMap["验证码不能为空"] = phoneCode.isEmpty()
            // phoneNum is set only when a code is requested, so logging in before any request, or
            // after editing the number, fails this check.
            conditionMap["手机号不一致"] = findViewById<EditText>(R.id.etPhone).text.toString().trim() != phoneNum
            if (conditionMap.isDiscontent())
                return@setOnClickListener
            //点击登录
            block.invoke(2, phoneCode)
        }

        view.findViewById<ImageView>(R.id.ivWxLogin).setOnClickListener {
            //点击微信登录
            block.invoke(3, "")
        }
    }

    fun closeDialog() {
        this.dialog.dismiss()
        this.countJob?.cancel()
    }

}

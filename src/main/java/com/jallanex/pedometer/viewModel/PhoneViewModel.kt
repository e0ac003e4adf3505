/*
 * Drives a phone verification flow: getPhoneCode requests a code and keeps both the number and the
 * returned PhoneCode, and validateCode and bindPwd then send that number with the code's tamp and
 * hash plus the current user id. getPhoneCode must have succeeded before the other two calls, or
 * they send an empty phone and a default PhoneCode. Results reach observers through the two
 * LiveData fields, and failures only show a toast.
 */
package com.jallanex.pedometer.viewModel

import androidx.lifecycle.MutableLiveData
import com.jallanex.common.kt.debugLogInfo

import com.jallanex.libcore.kt.toast
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.apiService
import com.jallanex.pedometer.app.kt.ktScheduler
import com.jallanex.pedometer.app.model.entity.PhoneCode
import com.jallanex.pedometer.app.model.entity.UserInfo

class PhoneViewModel : BaseViewModel() {

    /**
     * Set only when the server returns a UserInfo with a non-empty id; an empty id counts as a
     * rejection, and its desc is toasted instead.
     */
    val validateCodeResult = MutableLiveData<UserInfo>()
    val pwdResult = MutableLiveData<UserInfo>()

    /**
     * Replaced by each successful getPhoneCode response; later calls send its tamp and hash with
     * the code the user types.
     */
    private var phoneCode = PhoneCode()

    private var phone: String = ""

    fun getPhoneCode(phone: String) {
        // Stored before the request completes, so even a failed request changes the number that
        // later calls send.
        this.phone = phone
        addDispose(
            apiService().getPhoneCode(phone)
                .compose(ktScheduler<PhoneCode>())
                .subscribe({
                    "获取验证码:$it".debugLogInfo()
                    phoneCode = it
                }, {
                    "获取验证码 error:$it".debugLogInfo()
                    // Errors with a null message are logged but show the user nothing.
                    it.message?.run { toast(this) }
                })
        )
    }

    fun validateCode(code: String) {
        addDispose(
            apiService().validateCode(
                phone,
                code,
                phoneCode.tamp,
                phoneCode.hash,
                MyApp.userInfoEntity.id
            )
                .compose(ktScheduler<UserInfo>())
                .subscribe({
                    "验证:$it".debugLogInfo()
                    // A response without an id means the server refused the code, so observers are
                    // not notified.
                    if (it.id.isNotEmpty())
                        validateCodeResult.value = it
                    else
                        toast(it.desc)
                }, {
                    "验证 error:$it".debugLogInfo()
                    it.message?.run { toast(this) }
                })
        )
    }

    fun bindPwd(code: String, pwd: String) {
        addDispose(
            apiService().bindPwd(
                phone,
                code,
                phoneCode.tamp,
                phoneCode.hash,
                MyApp.userInfoEntity.id,
                pwd
            )
                .compose(ktScheduler<UserInfo>())
                .subscribe({
                    "密码:$it".debugLogInfo()
                    // Uses the same rule as validateCode: only a non-empty id counts as success.
                    if (it.id.isNotEmpty())
                        pwdResult.value = it
                    else
                        toast(it.desc)
                }, {
                    "密码 error:$it".debugLogInfo()
                    it.message?.run { toast(this) }
                })
        )
    }

}

/*
 * Runs a withdrawal in two steps. First it asks the API for an order for the given amount. Then
 * cash stores the returned balances in MyApp.jkbEntity, sets cashResult, and sends a payment
 * request built from the order id and the user's openid, parsing its JSON reply.
 */
package com.jallanex.pedometer.viewModel.mine

import androidx.lifecycle.MutableLiveData
import com.jallanex.common.kt.get
import com.jallanex.pedometer.app.kt.ktScheduler
import com.jallanex.pedometer.app.kt.log
import com.jallanex.libcore.kt.toast
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.apiService
import com.jallanex.pedometer.app.model.entity.CashOrderResult
import com.jallanex.pedometer.app.model.entity.CashResult
import com.jallanex.pedometer.app.model.entity.JkbEntity
import com.jallanex.pedometer.viewModel.BaseViewModel
import com.google.gson.Gson
import java.net.URL

class AtOnceCashViewModel : BaseViewModel() {
    val cashResult = MutableLiveData<Boolean>() //是否完成提取

    fun getOrderId(money: String) {
        addDispose(
            apiService().getOrderId(MyApp.userInfoEntity.id, money)
                .compose(ktScheduler())
                .subscribe({
                    "提现:$it".log()
                    // A null response skips cash, so cashResult is never set. Failures are only
                    // logged.
                    it?.run { cash(this) }
                }, {
                    "提现 error:$it".log()
                })
        )
    }

    private fun cash(result: CashOrderResult) {
        //剪快币
        val jkbEntity = JkbEntity(jkb = result.jkb, money = result.money)
        MyApp.jkbEntity = jkbEntity //保存賬戶中的金額和剪快幣
        // This is set before the payment request is sent, so it reports that an order was
        // returned, not the outcome of the payment.
        cashResult.value = true //完成提取
        URL(
            "https://payments.example/admin/api/yb_wx_pay?order_id=${result.orderId}&openid=${MyApp.userInfoEntity.openid}"
        ).get { jsonData ->
            val gson = Gson()
            // This local name hides the cashResult LiveData field. Inside this lambda it refers to
            // the parsed reply.
            val cashResult = gson.fromJson<CashResult>(jsonData, CashResult::class.java)
            // The reply's message is shown only when status is "1". Any other status is only
            // logged.
            if (cashResult.status == "1") {
                toast(cashResult.msg)
            }
            "提现结果：$cashResult".log()
        }
    }
}

/*
 * Loads the current user's balance details from the API once per call and exposes the result
 * through moneyResult for observers.
 */
package com.jallanex.pedometer.viewModel.mine

import androidx.lifecycle.MutableLiveData
import com.jallanex.pedometer.app.kt.ktScheduler
import com.jallanex.pedometer.app.kt.log
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.apiService
import com.jallanex.pedometer.app.model.entity.MoneyResult
import com.jallanex.pedometer.viewModel.BaseViewModel

class MineBalanceViewModel : BaseViewModel() {
    val moneyResult = MutableLiveData<MoneyResult>()

    fun getMoneyDesc() {
        addDispose(
            apiService().myMoneyInfo(MyApp.userInfoEntity.id)
                .compose(ktScheduler())
                .subscribe({
                    // A null response leaves the previous value in place. Errors are only logged.
                    it?.run { moneyResult.value = this }
                    "用户余额详情:$it".log()
                }, {
                    "用户余额详情 error:$it".log()
                })
        )
    }
}

/*
 * Loads the signed-in user's team info from apiService and exposes it in groupInfo. The request is
 * built only inside loginCheck, runs on the io scheduler, delivers on the main thread, and hands
 * its Disposable to addDispose.
 */
package com.jallanex.pedometer.viewModel.tab

import androidx.lifecycle.MutableLiveData
import com.jallanex.common.kt.doWithTry
import com.jallanex.common.kt.debugLogInfo
import com.jallanex.libcore.kt.errorLogInfo
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.apiService
import com.jallanex.pedometer.app.model.entity.MyTeamEntity
import com.jallanex.pedometer.app.utils.loginCheck
import com.jallanex.pedometer.viewModel.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IncomeViewModel : BaseViewModel() {

    val groupInfo = MutableLiveData<MyTeamEntity>()

    fun getTeamInfo() {
        // Whether the request is made at all depends on loginCheck running this block; addDispose
        // below is reached only in that case.
        loginCheck {
            val disposable = apiService().myTeamInfo(MyApp.userInfoEntity.id)
                .compose { upstream ->
                    upstream.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { }
                        .doFinally { }
                }
                .subscribe({ data ->
                    "团队信息:$data".debugLogInfo()
                    // A null body leaves groupInfo unchanged; otherwise the assignment runs under
                    // doWithTry.
                    data?.apply {
                        doWithTry {
                            groupInfo.value = this
                        }
                    }
                }, {
                    "团队信息 error:$it".errorLogInfo()
                })

            addDispose(disposable)
        }
    }

}

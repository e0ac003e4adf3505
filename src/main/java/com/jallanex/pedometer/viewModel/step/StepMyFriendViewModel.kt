/*
 * Fetches the current user's friend list and sends steps to a friend through apiService, keyed by
 * MyApp.userInfoEntity.id. Both requests run on the io scheduler, deliver on the main thread, and
 * register their Disposable via addDispose. Friends reach observers through friendResult, while
 * gift results are only shown as toasts.
 */
package com.jallanex.pedometer.viewModel.step

import androidx.lifecycle.MutableLiveData
import com.jallanex.common.kt.getAllFirstLetter
import com.jallanex.common.kt.debugLogInfo
import com.jallanex.libcore.kt.errorLogInfo
import com.jallanex.libcore.kt.toast
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.apiService
import com.jallanex.pedometer.app.model.entity.MyFriend
import com.jallanex.pedometer.viewModel.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class StepMyFriendViewModel : BaseViewModel() {

    /**
     * Set on the main thread after each successful getFriends; a null response body is posted as
     * null, and an error leaves the previous value in place.
     */
    val friendResult = MutableLiveData<List<MyFriend>>()

    fun getFriends() {
        val disposable = apiService().myFriend(MyApp.userInfoEntity.id)
            .compose { upstream ->
                upstream.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { }
                    .doFinally { }
            }
            .subscribe({ data ->
                "我的朋友$data".debugLogInfo()
                // letterName is filled from each nickname before the list is posted, so observers
                // never receive entries without it.
                data?.forEach {
                    it.letterName = getAllFirstLetter(it.nickname)
                }
                friendResult.value = data
            }, {
                "我的朋友 error$it".errorLogInfo()
            })

        addDispose(disposable)
    }


    fun giveSteps(toId: String) {
        val disposable = apiService().giveSteps(MyApp.userInfoEntity.id, toId)
            .compose { upstream ->
                upstream.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { }
                    .doFinally { }
            }
            .subscribe({ data ->
                "赠送步数$data".debugLogInfo()
                data?.apply {
                    // A desc containing 满 is toasted as is; any other desc gets the step count
                    // appended, e.g. desc followed by ",赠", 500 and "步".
                    if (desc.contains("满")) {
                        desc.toast()
                    } else {
                        (desc + ",赠" + steps + "步").toast()
                    }
                }
            }, {
                "赠送步数 error$it".errorLogInfo()
            })

        addDispose(disposable)
    }

}

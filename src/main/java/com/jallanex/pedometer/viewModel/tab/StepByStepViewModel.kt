/*
 * The view model runs a step-reward flow against a remote API. It fetches the health-coin balance,
 * exchanges coins for money, uploads today's step count, claims steps gifted by friends and binds
 * an invite code. Each request subscribes on the io scheduler, delivers its result on the main
 * thread and hands its disposable to the base class through addDispose. The methods share state
 * held in MyApp: the user id, the cached jkbEntity balance and today's count entity, which is
 * saved through MyApp.update. jkbToMoney checks the cached balance, so that check only matches the
 * server once getJkb has stored a fresh balance.
 */
package com.jallanex.pedometer.viewModel.tab

import androidx.lifecycle.MutableLiveData
import com.jallanex.common.constant.EventSimple
import com.jallanex.common.kt.debugLogInfo
import com.jallanex.common.kt.doWithTry
import com.jallanex.common.kt.post
import com.jallanex.libcore.kt.toast
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.EVENT_PREFERENCE_COUNT
import com.jallanex.pedometer.app.kt.apiService
import com.jallanex.pedometer.app.kt.todayCountEntity
import com.jallanex.pedometer.app.model.entity.CommonResult
import com.jallanex.pedometer.app.model.entity.JkbEntity
import com.jallanex.pedometer.viewModel.BaseViewModel
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class StepByStepViewModel : BaseViewModel() {

    /**
     * Only getJkb sets this, and only to true, after a call with a non-"0" num returns a non-null
     * body. Nothing here ever posts false.
     */
    val stepResult = MutableLiveData<Boolean>()

    /**
     * With the default "0" the call only refreshes the cached balance. Any other num also copies
     * today's count into clearCount, saves it and signals stepResult.
     */
    fun getJkb(num: String = "0") {
        "用户id:${MyApp.userInfoEntity.id}".debugLogInfo()
        var disposable = apiService().getUserJkb(MyApp.userInfoEntity.id, num)
            .compose(ObservableTransformer<JkbEntity, JkbEntity> { upstream ->
                upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { }
                    .doFinally { }
            }).subscribe({
                "健康币:$it".debugLogInfo()
                if (it != null) {
                    MyApp.jkbEntity = it
                    if (num != "0") {
                        // The entity is read again inside the callback, so it holds the count as
                        // it stands when the response arrives, not when the request was sent.
                        val todayCountEntity = todayCountEntity()
                        todayCountEntity.clearCount = todayCountEntity.count
                        MyApp.update(todayCountEntity)

                        stepResult.value = true
                    }
                }
            }
                ,
                {
                    "健康币 error:$it".debugLogInfo()
                    it.message?.run { toast(this) }
                })
        // The base class holds the disposable, so the request's lifetime follows the view model's
        // cleanup.
        addDispose(disposable)
    }

    fun jkbToMoney(money: String, jkb: String) {

        if (MyApp.jkbEntity.jkb < jkb.toDouble()) {
            toast("健康币不足,无法兑换")
            return
        }
        var disposable = apiService().jkbToMoney(MyApp.userInfoEntity.id, jkb, money)
            .compose(ObservableTransformer<JkbEntity, JkbEntity> { upstream ->
                upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { }
                    .doFinally { }
            }).subscribe({
                "健康币:$it".debugLogInfo()
                if (it != null) {
                    // The returned entity replaces the cached balance, so later checks in this
                    // method see the new amount.
                    MyApp.jkbEntity = it
                    // The amount in the toast is the money argument, not a value read from the
                    // response.
                    toast("到账${money}元")
                }
            }
                ,
                {
                    "健康币 error:$it".debugLogInfo()
                    it.message?.run { toast(this) }
                })
        addDispose(disposable)
    }


    fun postStep() {
        val todayCountEntity = todayCountEntity()
        // A zero count skips the upload silently, and nothing is reported to the caller.
        if (todayCountEntity.dayCount == 0) {
            return
        }
        var disposable = apiService().addStep(
            MyApp.userInfoEntity.id,
            todayCountEntity.dayCount
        ).compose(
            ObservableTransformer<CommonResult, CommonResult> { upstream ->
                upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { }
                    .doFinally { }
            }
        ).subscribe({
            "上传步数:$it".debugLogInfo()
        }
            ,
            {
                "上传步数 error:$it".debugLogInfo()
            })
        addDispose(disposable)
    }


    fun getGiveSteps() {
        // The request goes out only when a user id is set and clearCount is non-zero. Otherwise
        // the method returns without a network call.
        if (!(MyApp.userInfoEntity.id.isNotEmpty() && todayCountEntity().clearCount != 0)) return
        var disposable = apiService().getGiveSteps(
            MyApp.userInfoEntity.id
        ).compose(ObservableTransformer<String, String> { upstream ->
            upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { }
                .doFinally { }
        }
        ).subscribe({
            "获取赠送步数:$it".debugLogInfo()
            it?.run {
                doWithTry {
                    // toInt is called on the response text inside doWithTry. A zero or negative
                    // gift changes nothing and shows no toast.
                    val giftSteps = toInt()
                    if (giftSteps > 0) {
                        val todayCountEntity = todayCountEntity()
                        // The setter adds, so a gift of 500 steps lowers clearCount by 500 and
                        // makes 500 more steps available. The getGiveSteps guard lets only a
                        // non-zero clearCount through to this request.
                        todayCountEntity.clearCount = -giftSteps
                        toast("朋友赠送${giftSteps}步")
                        MyApp.update(todayCountEntity)
                        // The event is posted only after the adjusted count has been saved with
                        // MyApp.update.
                        post(EventSimple(EVENT_PREFERENCE_COUNT))
                    }
                }
            }
        }
            ,
            {
                "获取赠送步数 error:$it".debugLogInfo()
            })
        addDispose(disposable)
    }

    fun bindInviteCode(inviteCode: String) {
        var disposable =
            apiService().inviteCode(MyApp.userInfoEntity.id, inviteCode)
                .compose(ObservableTransformer<CommonResult, CommonResult> { upstream ->
                    upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { }
                        .doFinally { }
                }).subscribe({
                    "验证码:$inviteCode".debugLogInfo()
                    it?.run {
                        // Only the code "0" stores the invite code on the cached user. The
                        // server's desc is shown as a toast whatever the code is.
                        if (code == "0") {
                            MyApp.userInfoEntity = MyApp.userInfoEntity.apply {
                                this.invitationcode = inviteCode
                            }
                        }
                        toast(desc)
                    }
                }
                    ,
                    {
                        // A failure shows a toast only when its message is non-null. It is always
                        // logged.
                        it.message?.run {
                            toast(this)
                        }
                        "验证码 error:$it".debugLogInfo()
                    })
        addDispose(disposable)
    }
}

/*
 * Loads the user's luck bags and fun-run state, signs the user up, fetches a feed of fun-run
 * records and rotates through them, and refreshes a global entity. Each request runs on the io
 * scheduler, delivers on the main thread into LiveData and is registered with addDispose.
 * getLuckBag must run before signUp, because it stores the ids that signUp and getUserFunRunState
 * rely on. The rotating feed runs in a coroutine that keeps going until onDestroy cancels it.
 */
package com.jallanex.pedometer.viewModel.mine

import androidx.lifecycle.MutableLiveData
import com.jallanex.common.kt.timePattern
import com.jallanex.common.kt.titleToday
import com.jallanex.common.kt.titleTomorrow
import com.jallanex.common.kt.titleYesterday
import com.jallanex.libcore.kt.toast
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.apiService
import com.jallanex.pedometer.app.model.entity.CommonResult
import com.jallanex.pedometer.app.model.entity.LuckBagEntity
import com.jallanex.pedometer.viewModel.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MineFunRunViewModel : BaseViewModel() {

    private var textJob: Job? = null

    /**
     * Ids of the bags matched to yesterday, today and tomorrow; they stay 0 until getLuckBag
     * matches a bag for that day.
     */
    private var yesterdayLid = 0
    private var todayLid = 0
    private var tomorrowLid = 0

    val signUpResult = MutableLiveData<Boolean>()

    val funRunLog = MutableLiveData<String>()
    val funRunResult = MutableLiveData<List<String>>()

    val yesterdayBag = MutableLiveData<LuckBagEntity>()
    val todayBag = MutableLiveData<LuckBagEntity>()
    val tomorrowBag = MutableLiveData<LuckBagEntity>()

    val yesterdayState = MutableLiveData<CommonResult>()
    val todayState = MutableLiveData<CommonResult>()
    val tomorrowState = MutableLiveData<CommonResult>()

    /**
     * Signs up for tomorrow's bag using tomorrowLid, so it sends "0" if getLuckBag has not yet
     * found a bag dated tomorrow.
     */
    fun signUp() {
        val subscribe = apiService().signUpFunRun(MyApp.userInfoEntity.id, tomorrowLid.toString())
            .compose { f ->
                f.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { }
                    .doFinally { }
            }
            .subscribe({
                // Only code "0" sets signUpResult, but desc is toasted whether or not the call
                // succeeded.
                if (it?.code == "0") {
                    signUpResult.value = true
                }
                it?.desc?.let { it1 -> toast(it1) }
            }, {
                it.message?.run { toast(this) }
            })
        addDispose(subscribe)
    }

    fun getLuckBag() {
        val subscribe =
            apiService().getLuckBag()
                .compose { f ->
                    f.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { }
                        .doFinally { }
                }
                .subscribe({
                    // Compares the date part of startTime, the text before the first space, with
                    // the three day titles. Bags matching none of them are skipped. When two bags
                    // share a day, the later one overwrites the earlier.
                    it?.forEach { it1 ->
                        val startTime = it1.startTime.substringBefore(" ")

                        when (startTime) {
                            titleYesterday(timePattern) -> {
                                // The id field is assigned before getUserFunRunState is called,
                                // because that call's reply is routed by comparing its lid with
                                // these fields.
                                yesterdayLid = it1.lid
                                getUserFunRunState(yesterdayLid)
                                yesterdayBag.value = it1
                            }
                            titleToday(timePattern) -> {
                                todayLid = it1.lid
                                getUserFunRunState(todayLid)
                                todayBag.value = it1
                            }
                            titleTomorrow(timePattern) -> {
                                tomorrowLid = it1.lid
                                getUserFunRunState(tomorrowLid)
                                tomorrowBag.value = it1
                            }
                        }
                    }
                }, {
                    it.message?.run { toast(this) }
                })

        addDispose(subscribe)
    }

    /**
     * Sends the reply to the state LiveData whose stored id equals lid, checking yesterday, then
     * today, then tomorrow. If two days share an id, the earlier check wins. Errors are ignored.
     */
    private fun getUserFunRunState(lid: Int) {
        val subscribe =
            apiService().getUserFunRunState(
                MyApp.userInfoEntity.id,
                lid.toString()
            )
                .compose { f ->
                    f.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { }
                        .doFinally { }
                }
                .subscribe({
                    it?.let { it1 ->
                        if (lid == yesterdayLid) {
                            yesterdayState.value = it1
                        } else if (lid == todayLid) {
                            todayState.value = it1
                        }else if (lid == tomorrowLid) {
                            tomorrowState.value = it1
                        }
                    }
                }, {
                })

        addDispose(subscribe)
    }

    /**
     * 趣跑记录列表
     */
    fun funRunBarInfo() {
        val subscribe =
            apiService().findFunRunLog()
                .compose { f ->
                    f.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { }
                        .doFinally { }
                }
                .subscribe({
                    // Joins each record's nickname, description and price with no separator, for
                    // example "A", "won ", "5" gives "Awon 5", then starts the rotation over the
                    // mapped list.
                    it?.let { it1 ->
                        funRunResult.value = it1.map { barInfo -> "${barInfo.nickname}${barInfo.description}${barInfo.price}" }
                        var list = arrayListOf("你好","哈哈","火鸡")
                        funRunResult.value?.let { it2 ->
                            repeatBarLog(it2)
                        }
                    }
                }, {
                })

        addDispose(subscribe)
    }

    /**
     * Runs on the main dispatcher in GlobalScope, so it is not tied to this ViewModel's lifetime.
     * Only the most recent job is kept in textJob.
     */
    private fun repeatBarLog(list : List<String>){
        textJob = GlobalScope.launch(Dispatchers.Main) {
            delay(2000L)
            while (true) {
                // After a 2000 ms first wait, it posts one random entry every 2000 ms. An empty
                // list keeps the loop running without posting anything.
                if (list.isNotEmpty()) {
                    // nextInt's upper bound is exclusive, so a list of 3 gives an index from 0 to
                    // 2.
                    val randomInt = Random.nextInt(0, list.size)
                    funRunLog.value = list[randomInt]
                }
                delay(2000L)
            }
        }
    }

    /**
     * num defaults to "0". A non-null reply replaces the shared MyApp.jkbEntity, and errors are
     * ignored.
     */
    fun getJkb(num: String = "0") {
        val subscribe =
            apiService().getUserJkb(MyApp.userInfoEntity.id, num)
                .compose { f ->
                    f.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { }
                        .doFinally { }
                }
                .subscribe({
                    it?.let {
                        MyApp.jkbEntity = it
                    }
                }, {
                })

        addDispose(subscribe)
    }

    /**
     * Stops the rotating log, which would otherwise keep looping after the screen is gone.
     */
    fun onDestroy() {
        textJob?.cancel()
    }
}

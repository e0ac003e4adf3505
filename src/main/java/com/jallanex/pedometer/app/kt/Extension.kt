/*
 * Helpers for the step database, the network service, JSON editing, the share dialog and form
 * checks.
 */
package com.jallanex.pedometer.app.kt

import com.jallanex.common.constant.EventSimple
import com.jallanex.common.kt.post
import com.jallanex.libcore.http.RetrofitManagement
import com.jallanex.common.kt.debugLogInfo
import com.jallanex.libcore.kt.toast
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.model.api.Api
import com.jallanex.pedometer.app.step.dao.CountEntity
import com.google.gson.JsonParser

/**
 * 获取当天步数的统计情况
 */
fun todayCountEntity(): CountEntity {
    val currentDateString = todayString()
    val dao = MyApp.appDatabase.countDao()
    var countEntity = dao.queryCountByDate(currentDateString)
    "获取步数-:$countEntity".debugLogInfo()
    if (countEntity == null) {
        //获取前一天的数据
        val zeroDataCount = yesterdayCountEntity()
        // Seeds the row from yesterday's systemCount, or 0 with no row, and the next line copies
        // zeroCount into systemCount. Example: yesterday systemCount 5200 and dayCount 3000 give
        // zeroCount 5200 and systemCount 5200; with dayCount 0, zeroCount is reset to 0 while
        // systemCount keeps 5200.
        countEntity = CountEntity(currentDateString, zeroDataCount?.systemCount ?: 0)
        countEntity.systemCount = countEntity.zeroCount
        if (zeroDataCount == null || zeroDataCount.dayCount == 0) {
            countEntity.zeroCount = 0
        }
        "初始化步数-".debugLogInfo()
        countEntity.hour = currentHourString()
        dao.insertCount(countEntity)
    }
    return countEntity
}

/**
 * 获取昨日统计数据
 */
fun yesterdayCountEntity(): CountEntity? {
    val yesterdayDateString = yesterdayString()
    val dao = MyApp.appDatabase.countDao()
    return dao.queryCountByDate(yesterdayDateString)
}

/**
 * 获取网络请求服务
 * @return Api
 */
fun apiService() = RetrofitManagement.getInstance().getService(Api::class.java)


/**
 * 给当前json添加属性
 */
fun HashMap<String, String>.addToJson(json: String): String {
    // json must parse to an object or asJsonObject throws; map entries replace existing properties
    // of the same name, e.g. {"a":"1"} plus a=2 gives {"a":"2"}.
    val element = JsonParser().parse(json)
    val jsonObj = element.asJsonObject
    for ((key, value) in entries) {
        jsonObj.addProperty(key, value)
    }
    return jsonObj.toString()
}

/**
 * 显示分享弹窗
 */
fun showShare() {
    post(EventSimple(EVENT_SHOW_BOTTOM_DIALOG))
}

/**
 * 存在值为true的项时提示其key并返回true
 */
fun HashMap<String, Boolean>.isDiscontent(): Boolean {
    // Only the first true key in HashMap iteration order is toasted; an empty or all-false map
    // returns false.
    for ((key, value) in this) {
        if (value) {
            key.toast()
            return true
        }
    }
    return false
}

/*
 * Gson-mapped record of one bag: sign-up count and amount, start and end times, money values and a
 * step target; JSON succPeopleNum fills currentTargetNum.
 */
package com.jallanex.pedometer.app.model.entity

import com.google.gson.annotations.SerializedName

data class LuckBagEntity(
    var lid: Int,
    var signPeopleNum: Int,
    var signAmount: Double,
    var type: Int,
    var addtime: String,
    var signStopTime: String,
    var startTime: String,//开始时间
    var endTime: String,//结束时间
    var signMoney: String?,//签到可得金额
    @SerializedName("expectMoney") var expectMoney: String,//领取到的红包
    //当前目标已完成人数
    @SerializedName("succPeopleNum") var currentTargetNum: String,
    //目标步数
    var targetSteps: String
)

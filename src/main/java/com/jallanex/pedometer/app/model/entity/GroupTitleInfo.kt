/*
 * Team income for today, total team income and head count, with no defaults.
 */
package com.jallanex.pedometer.app.model.entity

data class GroupTitleInfo(
    var teamTodayMoney: Double,//今日团队总收益
    var teamAllMoney: Double,//总团队收益
    var teamPeople: Int//总团队人数
)

/*
 * Static tables for rush targets, income levels and group tabs, plus a lookup that formats a
 * user's level label from levelList.
 */
package com.jallanex.pedometer.app.kt

import com.jallanex.pedometer.app.model.entity.IncomeLevel
import com.jallanex.pedometer.app.model.entity.RushTarget

val rushList = listOf(
    RushTarget("关卡1", 1, "+50", 10000),
    RushTarget("关卡2", 5, "+350", 50000),
    RushTarget("关卡3", 10, "+600", 100000)
)

val levelList = listOf(
    IncomeLevel("主席", "5", "40%", "10%"),
    IncomeLevel("经理", "4", "30%", "8%"),
    IncomeLevel("主管", "3", "20%", "7%"),
    IncomeLevel("组长", "2", "15%", "6%"),
    IncomeLevel("选手", "1", "10%", "5%")
)

val groupTabArray = arrayListOf("成员")

/**
 * Example: level "3" gives "V3推广主管", or "推广主管" when withNum is false; an unknown level falls back
 * to V1 and the name at index 4.
 */
fun getUserLevel(level: String, withNum: Boolean = true): String {
    levelList.forEach {
        if (it.level == level)
            return (if (withNum) "V${it.level}" else "") + "推广${it.name}"
    }
    return (if (withNum) "V1" else "") + "推广${levelList[4].name}"
}

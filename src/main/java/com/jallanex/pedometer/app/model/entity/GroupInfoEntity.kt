/*
 * Groups a team's today and total commission, its head count and a nullable member list.
 */
package com.jallanex.pedometer.app.model.entity

data class GroupInfoEntity(
    var todayCommMoney: Double, //团队今日补贴收益
    /**
     * 团队列表名单
     */
    var team: List<TeamUser>?,
    var peopleNum: Int, //人数
    var allCommMoney: Double //累计佣金
)

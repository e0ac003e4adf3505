/*
 * Team summary: money, experience and level as numeric strings, plus two Team groups.
 */
package com.jallanex.pedometer.app.model.entity

data class MyTeamEntity(
    var withdrawalNum: String = "0",//可提现
    var commMoney: String = "0",
var exp: String = "0",//当前经验值
var lackExp: String = "0",//缺少数量
var level: String = "0",//当前等级
var teamA: Team = Team(),
var teamB: Team = Team()
)

/*
 * Holds a team summary read from JSON by Gson; each @SerializedName key differs from its Kotlin
 * property name.
 */
package com.jallanex.pedometer.app.model.entity

import com.google.gson.annotations.SerializedName

data class TeamDetail(
    @SerializedName("commMoney")
    var cashMoney: String = "0",
    @SerializedName("peopleNum")
    var inviteNum: String = "0",
    @SerializedName("withdrawalNum")
    var cashNum: String = "0",
    @SerializedName("userInfo")
    var teamUsers: List<TeamUser> = mutableListOf()
)

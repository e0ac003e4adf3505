/*
 * Two team details, which Gson fills from the todayMyteam and allMyteam keys.
 */
package com.jallanex.pedometer.app.model.entity

import com.google.gson.annotations.SerializedName

data class Team(
    @SerializedName("todayMyteam")
    var teamToday: TeamDetail = TeamDetail(),
    @SerializedName("allMyteam")
    var teamAll: TeamDetail = TeamDetail()
)

/*
 * Holds level data parsed by Gson; every value, the level included, arrives as a String.
 */
package com.jallanex.pedometer.app.model.entity

import com.google.gson.annotations.SerializedName

data class LevelEntity(
    @SerializedName("level") var level: String,
    var currentEx: String,
    var upgradingEx: String,
    var member: String,
    var income: String
)

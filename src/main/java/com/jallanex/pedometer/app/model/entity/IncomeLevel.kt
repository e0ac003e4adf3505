package com.jallanex.pedometer.app.model.entity

/**
 * Percent and commission are strings and must be parsed before any arithmetic.
 */
data class IncomeLevel(
    var name: String, //1级
    var level: String, //1级
    var percent: String,//比例
    var commission: String//佣金
)

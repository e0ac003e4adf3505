/*
 * Holds an id, a jkb amount, money and a description, all with defaults so it builds without
 * arguments.
 */
package com.jallanex.pedometer.app.model.entity

data class JkbEntity(
    var id: Int = 0,
    var jkb: Double = 0.0,
    var money: Double = 0.0,
    var desc: String = ""
)

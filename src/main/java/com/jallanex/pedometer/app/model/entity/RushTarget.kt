/*
 * A step goal with an award and a total; progress defaults to zero.
 */
package com.jallanex.pedometer.app.model.entity

data class RushTarget(
    var name: String,
    var step: Int,
    var award: String,
    var total: Int,
    var progress: Int = 0
)

/*
 * Holds code, steps and desc as strings, and the defaults allow a no-argument constructor.
 */
package com.jallanex.pedometer.app.model.entity

data class GiveStep(
    var code: String = "",
    var steps: String = "",
    var desc: String = ""
)

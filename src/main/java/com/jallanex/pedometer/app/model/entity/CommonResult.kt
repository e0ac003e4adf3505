/*
 * Generic code-and-desc reply shared by many Api calls, both defaulting to empty.
 */
package com.jallanex.pedometer.app.model.entity

data class CommonResult (var code:String="",var desc:String="")

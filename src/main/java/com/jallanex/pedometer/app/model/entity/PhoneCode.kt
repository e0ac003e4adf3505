/*
 * Pairs a tamp string with a hash; both default to empty.
 */
package com.jallanex.pedometer.app.model.entity

data class PhoneCode(
var tamp: String = "",
var hash: String = ""
)

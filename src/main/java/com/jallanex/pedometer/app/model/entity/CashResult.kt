/*
 * Pairs a status with a message, and no Api method returns it.
 */
package com.jallanex.pedometer.app.model.entity

data class CashResult(var status: String, var msg: String)

/*
 * Pairs a total money string with its list of wallet entries.
 */
package com.jallanex.pedometer.app.model.entity

data class MoneyResult(var cntMoney: String, var wallets: List<MoneyDesc>)

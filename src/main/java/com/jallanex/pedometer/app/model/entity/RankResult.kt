/*
 * Pairs a currRank number with the list of ranking rows.
 */
package com.jallanex.pedometer.app.model.entity

data class RankResult(
    var currRank: Int,
    var ranks: List<RankEntity>
)

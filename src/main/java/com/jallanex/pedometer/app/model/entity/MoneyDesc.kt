/*
 * One wallet entry with amount, type, time and description, usable as a multi-item list row.
 */
package com.jallanex.pedometer.app.model.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class MoneyDesc(
    var uid: Int,
    var price: Double,
    var type: Int,
    var addtime: String,
    var description: String
) : MultiItemEntity {
    override val itemType: Int get() {
        // Every instance returns the same class hash, so all entries share one view type.
        return MoneyDesc::class.java.hashCode()
    }
}

/*
 * One ranking row for a multi-type list adapter.
 */
package com.jallanex.pedometer.app.model.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class RankEntity(
    var steps: Int,
    var rank: Int,
    var addtime: String,
    var nickname: String,
    var avatar: String,
    var uid: Int
): MultiItemEntity {
    /**
     * Every instance returns the same class hash, so all rows share one item type.
     */
    override val itemType: Int
        get() = RankEntity::class.java.hashCode()
}

/*
 * One team member, usable as a row in a multi-type adapter list.
 */
package com.jallanex.pedometer.app.model.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class TeamUser(
    var id: Int,
    var allcomm: String,
    var todaycomm: String,
    var nickname: String,
    var level: String
) : MultiItemEntity {
    /**
     * Every instance returns the same class hash, so all members share one view type.
     */
    override val itemType: Int get() {
        return TeamUser::class.java.hashCode()
    }
}

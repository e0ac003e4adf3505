package com.jallanex.pedometer.app.model.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A friend, as bububao/myfriends returns it. */
data class MyFriend(
    var id: Int = 0,
    var nickname: String = "",
    var avatar: String = ""
) : MultiItemEntity {
    /** The first letters of the nickname's pinyin, for searching; set after the list arrives. */
    var letterName: String = ""

    override val itemType: Int get() = MyFriend::class.java.hashCode()
}

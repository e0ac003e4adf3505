/*
 * Holds one comment message from getCommentByUid and maps the JSON key Mavatar to customerAvatar.
 * It derives type and avatar by comparing fromUid with the id in MyApp.userInfoEntity.
 */
package com.jallanex.pedometer.app.model.entity

import com.jallanex.pedometer.app.MyApp
import com.google.gson.annotations.SerializedName

data class ChatEntity(
    @SerializedName("Mavatar")
    var customerAvatar: String = "",
    var content: String = "",
    var dataTime: Long = 0,
    var fromUid: String = "0",
    var id: Int = 0,
    var nickname: String = "",
    var readed: Int = 0,
    var toUid: String = ""
) {
    private val userId = MyApp.userInfoEntity.id

    /**
     * 1 when MyApp's user sent the message, otherwise 2.
     */
    val type: Int get() {
        return if (userId == fromUid) 1 else 2
    }

    val avatar: String get() {
        return if (userId == fromUid) MyApp.userInfoEntity.avatar else ""
    }
}

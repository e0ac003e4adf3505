/*
 * Mutable record of one entry: a user id, nickname, price, type code, time text and description.
 */
package com.jallanex.pedometer.app.model.entity

data class FunRunBarInfo(
    var uid: Int,
    /**
     * 昵称
     */
    var nickname: String,
    /**
     * 价格
     */
    var price: Double,

    /**
     * 兑换类型
     */
    var type: Int,
    /**
     * 添加时间
     */
    var addtime: String,
    /**
     * 描述
     */
    var description: String

)

package net.brivoza.socialhelper.entities

/**
 * The WeChat profile, with the field names of WeChat's sns/userinfo JSON, so Gson reads it from
 * that answer and writes it back in the same form (the register body). sex: 1 male, 2 female,
 * 0 unknown. Every field has a default, so Kotlin also generates a no-argument constructor.
 */
data class WXInfoEntity(
        var openid: String = "",
        var nickname: String = "",
        var sex: Int = 0,
        var province: String = "",
        var city: String = "",
        var country: String = "",
        var headimgurl: String = "",
        var unionid: String = ""
)

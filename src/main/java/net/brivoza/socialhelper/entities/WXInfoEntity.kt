package net.brivoza.socialhelper.entities

/** The WeChat profile with the field names of sns/userinfo's JSON; sex: 1 male, 2 female, 0 unknown. */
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

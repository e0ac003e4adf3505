package com.jallanex.pedometer.app.model.entity

/**
 * 用户数据 data class
 */
data class UserInfo(
    var id:String = "",
    var nickname:String = "走步赚金币",
    var avatar:String = "",
    var addtime:String = "",
    var openid:String = "",
    var sex:Int = 0,
    var country:String = "",
    var province:String = "",
    var city:String = "",
    var birthday:String = "",
    var email:String = "",
    var phone:String = "",
    var phonetype:Int = 0,
    var invitationcode:String = "0",
    var token:String = "",
    var isvip:String = "",
    var vipendtime:String = "",
    var password:String = "",
    var code:String = "",
    var desc:String = ""
)

/*
 * Holds a QQ login result; every field defaults to 0 or an empty string, so it can be built
 * without arguments.
 */
package net.brivoza.socialhelper.entities

data class QQLoginResultEntity(
        var ret: Int = 0,
        var pay_token: String = "",
        var pf: String = "",
        var expires_in: String = "",
        var openid: String = "",
        var pfkey: String = "",
        var msg: String = "",
        var access_token: String = ""
)

/*
 * Holds QQ id values and error fields, each defaulting to an empty string or 0.
 */
package net.brivoza.socialhelper.entities

data class QQUnionIdEntity(
        var client_id: String = "",
        var openid:String="",
        var unionid: String = "",
        var error: Int = 0,
        var error_description: String = ""
)

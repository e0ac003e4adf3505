package net.brivoza.socialhelper.entities

/** What a third-party login returns; wxInfo is set by a WeChat login. */
data class ThirdInfoEntity(var wxInfo: WXInfoEntity? = null)

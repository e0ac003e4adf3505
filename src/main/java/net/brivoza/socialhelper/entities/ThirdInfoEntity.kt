package net.brivoza.socialhelper.entities

/** What a third-party login returns; wxInfo is set by a WeChat login. */
class ThirdInfoEntity(val wxInfo: WXInfoEntity?)

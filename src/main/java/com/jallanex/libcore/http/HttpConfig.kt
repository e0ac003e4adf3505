package com.jallanex.libcore.http

/** Server addresses: settings (JVM system properties) whose default is the server stand-in here. */
object HttpConfig {
    /** The app server (Retrofit and the update check). */
    @JvmField
    val BASE_URL: String = System.getProperty("pedometer.base.url", "http://127.0.0.1:8360/")

    /** The base of WeChat's OAuth endpoints (sns/oauth2/access_token, sns/userinfo). */
    @JvmField
    val WX_OAUTH_URL: String = System.getProperty("pedometer.wx.oauth.url", BASE_URL)
}

package com.jallanex.libcore.util

import com.jallanex.libcore.http.HttpConfig
import net.brivoza.socialhelper.SocialHelper

/**
 * The app's one SocialHelper, built on first use with the WeChat app id and secret below and
 * WeChat's OAuth address (HttpConfig.WX_OAUTH_URL).
 */
object SocialUtil {

    /** Placeholders: no real WeChat app id or secret is built in. */
    const val WX_APP_ID = "YOUR_WECHAT_APP_ID"
    const val WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET"

    private val helper by lazy {
        SocialHelper(WX_APP_ID, WX_APP_SECRET, HttpConfig.WX_OAUTH_URL)
    }

    @JvmStatic
    fun getSocialHelper(): SocialHelper = helper
}

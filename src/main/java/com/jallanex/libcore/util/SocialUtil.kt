package com.jallanex.libcore.util

import com.jallanex.libcore.http.HttpConfig
import net.brivoza.socialhelper.SocialHelper

/** The app's one SocialHelper; no real WeChat app id or secret is built in. */
object SocialUtil {

    private val helper by lazy { SocialHelper("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", HttpConfig.WX_OAUTH_URL) }

    @JvmStatic
    fun getSocialHelper(): SocialHelper = helper
}

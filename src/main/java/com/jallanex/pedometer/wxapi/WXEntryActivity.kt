package com.jallanex.pedometer.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jallanex.libcore.util.SocialUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/** WeChat's answer to a login or share arrives here; it goes to the social helper and the activity closes. */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    // handleIntent calls onReq or onResp for an intent from WeChat, and returns false otherwise.
    private fun handle(intent: Intent?) {
        if (!SocialUtil.getSocialHelper().createWXAPI(this).handleIntent(intent, this)) finish()
    }

    // WeChat's own requests are not handled.
    override fun onReq(req: BaseReq) = finish()

    override fun onResp(resp: BaseResp) {
        SocialUtil.getSocialHelper().onWXResponse(applicationContext, resp)
        finish()
    }
}

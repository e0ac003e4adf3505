package com.jallanex.pedometer.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jallanex.libcore.util.SocialUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat starts this activity (by its fixed name, <package>.wxapi.WXEntryActivity) with its answer
 * to a login or share request. The answer goes to the social helper and the activity closes; an
 * intent that is not from WeChat just closes it.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = SocialUtil.getSocialHelper().createWXAPI(this)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent?) {
        // handleIntent calls onReq or onResp for an intent from WeChat, and returns false otherwise.
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
        // WeChat's own requests (opening the app from a message) are not used.
        finish()
    }

    override fun onResp(resp: BaseResp) {
        SocialUtil.getSocialHelper().onWXResponse(resp)
        finish()
    }
}

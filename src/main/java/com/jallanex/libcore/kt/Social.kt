package com.jallanex.libcore.kt

import android.app.Activity
import com.jallanex.libcore.util.SocialUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import net.brivoza.socialhelper.R
import net.brivoza.socialhelper.callback.SocialShareCallback

/**
 * Shares url (by default the invite link for code, the user's id): type 4 to a WeChat friend, 5 to
 * WeChat moments, 1 to QQ. block runs once the share went out; the outcome is a toast.
 */
fun Activity.socialShare(type: Int, url: String = "", code: String = "", block: () -> Unit) {
    val link = url.ifEmpty { if (code.isEmpty()) "http://share.example/" else "http://share.example/?inviteCode=$code" }
    val title = getString(R.string.app_name)
    val description = if (code.isNotEmpty()) "我的邀请码：$code，一起走路赚健康币" else "一起走路赚健康币"
    val callback = object : SocialShareCallback {
        override fun shareSuccess() = toast("分享成功")
        override fun socialError(msg: String) = toast(msg)
    }
    val helper = SocialUtil.getSocialHelper()
    val sent = when (type) {
        4 -> helper.shareWX(this, SendMessageToWX.Req.WXSceneSession, link, title, description, callback)
        5 -> helper.shareWX(this, SendMessageToWX.Req.WXSceneTimeline, link, title, description, callback)
        else -> helper.shareQQ(this, link, title, description, callback)
    }
    if (sent) block()
}

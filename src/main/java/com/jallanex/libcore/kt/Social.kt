package com.jallanex.libcore.kt

import android.app.Activity
import com.jallanex.libcore.util.SocialUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import net.brivoza.socialhelper.callback.SocialShareCallback

/** Share types of the share sheet. */
private const val SHARE_TYPE_QQ = 1
private const val SHARE_TYPE_WX_FRIEND = 4
private const val SHARE_TYPE_WX_MOMENTS = 5

/**
 * The invite link for an invite code (the user's id), the same link as the user card's QR code.
 */
private fun inviteUrl(code: String): String =
    if (code.isEmpty()) "http://share.example/" else "http://share.example/?inviteCode=$code"

/**
 * Shares url (by default the invite link for code) through the social helper: type 4 to a WeChat
 * friend, 5 to WeChat moments, 1 to QQ. block runs once the share went out (the sheet closes);
 * problems, and WeChat's confirmation, are shown as toasts.
 */
fun Activity.socialShare(type: Int, url: String = "", code: String = "", block: () -> Unit) {
    val link = if (url.isNotEmpty()) url else inviteUrl(code)
    val title = getString(net.brivoza.socialhelper.R.string.app_name)
    val description = if (code.isNotEmpty()) "我的邀请码：$code，一起走路赚健康币" else "一起走路赚健康币"
    val callback = object : SocialShareCallback {
        override fun shareSuccess() {
            toast("分享成功")
        }

        override fun socialError(msg: String) {
            toast(msg)
        }
    }
    val helper = SocialUtil.getSocialHelper()
    val sent = when (type) {
        SHARE_TYPE_WX_FRIEND ->
            helper.shareWX(this, SendMessageToWX.Req.WXSceneSession, link, title, description, callback)
        SHARE_TYPE_WX_MOMENTS ->
            helper.shareWX(this, SendMessageToWX.Req.WXSceneTimeline, link, title, description, callback)
        SHARE_TYPE_QQ -> helper.shareQQ(this, link, title, description, callback)
        else -> {
            toast(getString(net.brivoza.socialhelper.R.string.social_share_error))
            false
        }
    }
    if (sent) {
        block()
    }
}

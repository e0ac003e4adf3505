/*
 * Tests WeChat login, WeChat binding for withdrawal and the share sheet by playing WeChat's side
 * in Robolectric. installWeChat makes the package manager report the WeChat package, without which
 * the app shows install prompts. answerAsWeChat must follow a tap that starts WeChat, because it
 * takes that started activity and then delivers a login answer to WXEntryActivity. Dialogs are
 * read back as the latest dialog, so each helper acts on the one the previous tap opened.
 */
package com.jallanex.pedometer

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.jallanex.libcore.view.BottomBar
import com.jallanex.libcore.view.dialog.BottomDialog
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.model.entity.JkbEntity
import com.jallanex.pedometer.ui.fragment.MainFragment
import com.jallanex.pedometer.ui.fragment.main.MineFragment
import com.jallanex.pedometer.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.tencent.mm.opensdk.channel.a.a as WxChecksum

@RunWith(RobolectricTestRunner::class)
class SocialTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun click(id: Int, root: View = activity.window.decorView) { root.findViewById<View>(id).performClick(); idle() }

    /** The step tab's invite button: the login dialog when logged out, the share sheet when logged in. */
    private fun invite(): Dialog { click(R.id.tvInviteFriend); return ShadowDialog.getLatestDialog() }

    /**
     * Adds a package with WeChat's package name to the shadow package manager, so checks for an
     * installed client pass.
     */
    private fun installWeChat() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"; applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
    })

    /** Plays WeChat: takes the app's login request and answers WXEntryActivity with a new auth code. */
    private fun answerAsWeChat() {
        // nextStartedActivity also removes the intent from the queue; null there would mean the
        // app never handed the request to WeChat.
        assertNotNull(shadowOf(app).nextStartedActivity)
        // A fresh code from nanoTime on each call, so no two logins send the server the same code.
        val resp = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "code${System.nanoTime()}" }
        // The answer's bundle plus the message fields; the version value and package name given
        // here are the same ones fed to the SDK's checksum routine, so the checksum matches them.
        val intent = Intent(app, WXEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_sdkVersion", 0x27000D00)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_content", null as String?)
            .putExtra("_mmessage_checksum", WxChecksum.a(null, 0x27000D00, "com.tencent.mm"))
        // setup runs the activity's creation, which receives this intent.
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
    }

    private fun positive() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { idle() }

    private fun mineTab(): MineFragment {
        activity.findViewById<BottomBar>(R.id.bottomBar).getChildAt(1).performClick(); idle()
        // single fails unless exactly one MainFragment and one MineFragment exist.
        return activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<MineFragment>().single()
    }

    @Test
    fun weChatLoginWithoutWeChatStaysOnTheLoginDialog() {
        launch()
        val login = invite()
        click(R.id.ivWxLogin, login.window!!.decorView)
        // Nothing goes to WeChat and the login dialog stays; RootActivity's socialError shows nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(login.isShowing)
    }

    @Test
    fun inviteLinkThenWeChatLoginRegistersWithTheInviterAndLogoutSignsOut() {
        val inviter = server.createUser(null, "Inviter")
        installWeChat()
        // A deep link with c=share and an encoded JSON d holding the inviter's id as inviteCode.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("pedometer://invite?c=share&d=" + Uri.encode("{\"inviteCode\":\"$inviter\"}"))))
        val login = invite()
        click(R.id.ivWxLogin, login.window!!.decorView)
        answerAsWeChat()
        waitUntil { !login.isShowing }
        // 我的 shows the new user: WeChat's nickname, and the id as invite code; the server has its inviter.
        val mine = mineTab()
        val nick = mine.requireView().findViewById<TextView>(R.id.tvNick)
        // The second child of twoInviteView shows the invite code, which is the user's id.
        val id = mine.requireView().findViewById<ViewGroup>(R.id.twoInviteView).getChildAt(1) as TextView
        assertEquals(server.user(id.text.toString()).nickname, nick.text.toString())
        assertEquals(inviter, server.registeredInviter(id.text.toString()))
        // Logout (settings → 退出登录 → 确定) leaves 我的 without a user.
        click(R.id.ivSetting)
        // 退出登录 lives in the settings popup, so it is clicked under the popup's content view before
        // positive confirms.
        click(R.id.tvExit, mine.popupWindow!!.contentView)
        positive()
        // Both fields are reset: the code empties and the nick returns to the logged-out text.
        assertEquals("" to "走步赚金币", id.text.toString() to nick.text.toString())
    }

    @Test
    fun withdrawalBindPromptBindsWeChatToTheSignedInUser() {
        val user = signIn()
        // A balance of 1.0 on the device lets the withdraw page accept the default amount and
        // reach the bind check.
        MyApp.jkbEntity = JkbEntity(money = 1.0)
        installWeChat()
        launch()
        mineTab()
        click(R.id.tvAtOnceCash)
        click(R.id.tvNext)
        positive()
        answerAsWeChat()
        waitUntil { MyApp.userInfoEntity.openid.isNotEmpty() }
        // The openid lands on the signed-in user, who keeps the same id, and the server has the
        // same openid.
        assertEquals(user.id, MyApp.userInfoEntity.id)
        assertEquals(MyApp.userInfoEntity.openid, server.user(user.id).openid)
    }

    @Test
    fun shareSheetSharesToWeChatOnceInstalledNotToQQWithoutQQAndCancelCloses() {
        val user = signIn()
        launch()
        click(R.id.invite_wx, invite().window!!.decorView)
        // Before installation, the WeChat share only shows the library's install prompt.
        assertEquals(app.getString(net.brivoza.socialhelper.R.string.social_wx_uninstall), ShadowToast.getTextOfLatestToast())
        installWeChat()
        for ((id, scene) in listOf(R.id.invite_wx to SendMessageToWX.Req.WXSceneSession, R.id.share_moments to SendMessageToWX.Req.WXSceneTimeline)) {
            val sheet = invite()
            assertTrue(sheet is BottomDialog && sheet.isShowing)
            click(id, sheet.window!!.decorView)
            // The request sent to WeChat is rebuilt from the started activity's extras to read its
            // scene and link.
            val req = SendMessageToWX.Req().apply { fromBundle(shadowOf(app).nextStartedActivity.extras) }
            assertEquals(scene, req.scene)
            // The link carries the user's id as inviteCode, and the sheet closes after sharing.
            assertEquals("http://share.example/?inviteCode=${user.id}", (req.message.mediaObject as WXWebpageObject).webpageUrl)
            assertFalse(sheet.isShowing)
        }
        val sheet = invite()
        click(R.id.invite_qq, sheet.window!!.decorView)
        assertEquals(app.getString(net.brivoza.socialhelper.R.string.social_qq_uninstall), ShadowToast.getTextOfLatestToast())
        // Without QQ the sheet stays open after the prompt; cancel closes it.
        assertTrue(sheet.isShowing)
        click(R.id.tv_cancel, sheet.window!!.decorView)
        assertFalse(sheet.isShowing)
    }
}

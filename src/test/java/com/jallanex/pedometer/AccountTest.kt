package com.jallanex.pedometer

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jallanex.libcore.view.BottomBar
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.model.entity.JkbEntity
import com.jallanex.pedometer.app.model.entity.PhoneCode
import com.jallanex.pedometer.app.model.entity.UserInfo
import com.jallanex.pedometer.ui.fragment.MainFragment
import com.jallanex.pedometer.ui.fragment.main.MineFragment
import com.jallanex.pedometer.viewModel.PhoneViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest
import java.util.HexFormat

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    private fun newPhone() = "137" + (10000000 + (Math.random() * 89999999).toInt())

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** True once the view model holds the server's answer to the code request. */
    private fun PhoneViewModel.codeReady() =
        (PhoneViewModel::class.java.getDeclaredField("phoneCode").apply { isAccessible = true }.get(this) as PhoneCode).tamp.isNotEmpty()

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun View.byHint(hint: String): EditText? {
        if (this is EditText && this.hint == hint) return this
        if (this is android.view.ViewGroup) for (i in 0 until childCount) getChildAt(i).byHint(hint)?.let { return it }
        return null
    }

    private fun mine(): MineFragment {
        activity.findViewById<BottomBar>(R.id.bottomBar).getChildAt(1).performClick(); idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<MineFragment>().single()
    }

    /** Asks a code for phone in the dialog's view and waits for the server's answer. */
    private fun requestCode(view: View, phone: String) {
        view.type(R.id.etPhone, phone)
        view.click(R.id.tvCode)
        waitUntil { activity.phoneViewModel.codeReady() }
    }

    @Test
    fun aLoggedOutActionOpensLoginAndAGoodCodeSignsIn() {
        launch()
        activity.findViewById<View>(R.id.tvMyFriend).performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val login = activity.loginView!!
        val phone = newPhone()
        requestCode(login, phone)
        val button = login.findViewById<TextView>(R.id.tvCode)
        assertEquals("60s", button.text.toString()); assertFalse(button.isEnabled)
        login.type(R.id.etCode, server.lastCode(phone))
        login.click(R.id.tvLogin)
        waitUntil { MyApp.userInfoEntity.id.isNotEmpty() }
        assertFalse(dialog.isShowing)
        assertEquals("获取验证码", button.text.toString())
        val user = server.user(server.findUser(phone))
        assertEquals(user.id, MyApp.userInfoEntity.id)
        assertEquals(user.nickname, mine().requireView().findViewById<TextView>(R.id.tvNick).text.toString())
    }

    @Test
    fun loginChecksAndAWrongCodeToastWithoutSigningIn() {
        launch()
        activity.findViewById<View>(R.id.tvMyFriend).performClick(); idle()
        val login = activity.loginView!!
        login.click(R.id.tvCode)
        assertEquals("手机号不能为空", toast())
        login.click(R.id.tvLogin)
        assertEquals("手机号不能为空", toast())
        val phone = newPhone()
        requestCode(login, phone)
        login.click(R.id.tvLogin)
        assertEquals("验证码不能为空", toast())
        login.type(R.id.etPhone, newPhone())
        login.type(R.id.etCode, server.lastCode(phone))
        login.click(R.id.tvLogin)
        assertEquals("手机号不一致", toast())
        login.type(R.id.etPhone, phone)
        login.type(R.id.etCode, if (server.lastCode(phone) == "000000") "000001" else "000000")
        login.click(R.id.tvLogin)
        waitUntil { toast() == "验证码错误" }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(MyApp.userInfoEntity.id.isEmpty())
    }

    @Test
    fun registrationChecksInOrderThenBindsThePassword() {
        launch()
        activity.findViewById<View>(R.id.tvMyFriend).performClick(); idle()
        val loginDialog = ShadowDialog.getLatestDialog()
        activity.loginView!!.click(R.id.tvRegister)
        assertFalse(loginDialog.isShowing)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val reg = activity.registerView!!
        val phone = newPhone()
        reg.click(R.id.tvRegister)
        assertEquals("手机号不能为空", toast())
        reg.type(R.id.etPhone, phone)
        reg.click(R.id.tvRegister)
        assertEquals("验证码不能为空", toast())
        reg.type(R.id.etCode, "123456")
        reg.click(R.id.tvRegister)
        assertEquals("请先获取验证码", toast())
        requestCode(reg, phone)
        reg.type(R.id.etPhone, newPhone())
        reg.click(R.id.tvRegister)
        assertEquals("手机号不一致", toast())
        reg.type(R.id.etPhone, phone)
        reg.type(R.id.etCode, server.lastCode(phone))
        reg.click(R.id.tvRegister)
        assertEquals("密码不能为空", toast())
        reg.type(R.id.etPwd, "secret")
        reg.click(R.id.tvRegister)
        waitUntil { MyApp.userInfoEntity.id.isNotEmpty() }
        assertFalse(dialog.isShowing)
        val user = server.user(MyApp.userInfoEntity.id)
        assertEquals(phone, user.phone)
        // The typed password reached the server, which takes it from the request body only.
        val hash = MessageDigest.getInstance("SHA-256").digest("${user.id}:secret".toByteArray())
        assertEquals(HexFormat.of().formatHex(hash), user.passwordHash)
    }

    @Test
    fun verifyingThePhoneInMineStoresItAndHidesTheIcon() {
        val id = server.createUser(null, "NoPhone")
        MyApp.userInfoEntity = UserInfo().apply { this.id = id; nickname = "NoPhone" }
        launch()
        val mine = mine()
        val icon = mine.requireView().findViewById<View>(R.id.ivPhone)
        assertTrue(icon.isShown)
        icon.performClick(); idle()
        val content = (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView
        val phone = newPhone()
        content.byHint("请输入手机号")!!.setText(phone)
        content.findText("获取验证码")!!.performClick()
        waitUntil { mine.viewModel.codeReady() }
        content.byHint("请输入验证码")!!.setText(server.lastCode(phone))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { MyApp.userInfoEntity.phone == phone }
        assertEquals(View.GONE, icon.visibility)
        assertEquals(phone, server.user(id).phone)
    }

    @Test
    fun logoutClearsTheUserAndTheCoins() {
        signIn("Walker")
        MyApp.jkbEntity = JkbEntity().apply { money = 5.0 }
        launch()
        val mine = mine()
        val nick = mine.requireView().findViewById<TextView>(R.id.tvNick)
        val phoneIcon = mine.requireView().findViewById<View>(R.id.ivPhone)
        assertEquals("Walker", nick.text.toString())
        assertFalse(phoneIcon.isShown)
        mine.requireView().findViewById<View>(R.id.ivSetting).performClick(); idle()
        val popup = mine.popupWindow!!
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.tvExit).performClick(); idle()
        assertFalse(popup.isShowing)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotNull(dialog.window!!.decorView.findText("退出登录？"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertFalse(dialog.isShowing)
        assertTrue(MyApp.userInfoEntity.id.isEmpty())
        assertEquals(JkbEntity().money, MyApp.jkbEntity.money, 0.0)
        assertEquals(UserInfo().nickname, nick.text.toString())
        // No phone now, so the icon to bind one shows again.
        assertTrue(phoneIcon.isShown)
        // Logged out again: an action needing a user asks for the login.
        mine.requireView().findViewById<View>(R.id.tvBalance).performClick(); idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing && ShadowDialog.getLatestDialog() !== dialog)
    }
}

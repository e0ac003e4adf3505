/*
 * Tests single screens under Robolectric on top of AppTest: the income tab and name card,
 * withdrawal with its amount rules, network failure and WeChat check, fun run, rush through,
 * request help, asset pages and the customer chat. onMine is the common start for 我的 screens: it
 * signs in, gives the user money and an openid on device and server, and waits until the device
 * has loaded that balance. open taps an entry and returns the newest fragment in the activity's
 * manager. Tests that make a payment order call payments first.
 */
package com.jallanex.pedometer

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jallanex.common.kt.timeToZero
import com.jallanex.common.kt.titleTomorrow
import com.jallanex.libcore.view.BottomBar
import com.jallanex.libcore.view.dialog.LoadingDialog
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.model.entity.UserInfo
import com.jallanex.pedometer.ui.fragment.mine.MineCustomerServiceFragment
import com.jallanex.pedometer.ui.fragment.step.RequestHelpFragment
import com.jallanex.pedometer.ui.view.UserCardDialog
import com.robinhood.ticker.TickerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import server.StubServer
import java.net.ConnectException
import java.net.InetAddress
import java.net.Socket
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

@RunWith(RobolectricTestRunner::class)
class ScreensTest : AppTest() {
    /** Trusted before any HTTPS use, by the JDK's TLS (Conscrypt is off). */
    private fun payments() {
        mapOf("" to StubServer.paymentTrustStore(), "Password" to "changeit", "Type" to "PKCS12")
            .forEach { (k, v) -> System.setProperty("javax.net.ssl.trustStore$k", v) }
        StubServer.startPayment(443)
    }

    private fun tab(i: Int) { activity.findViewById<BottomBar>(R.id.bottomBar).getChildAt(i).performClick(); idle() }
    private fun <T : View> v(id: Int): T = activity.findViewById(id)
    /**
     * Searches the whole window unless given a root; a row or dialog root picks one of several
     * views sharing an id.
     */
    private fun text(id: Int, root: View = activity.window.decorView) = root.findViewById<TextView>(id).text.toString()
    private fun page() = activity.supportFragmentManager.fragments.last()
    private fun open(id: Int): Fragment { v<View>(id).performClick(); idle(); return page() }
    private fun title(page: Fragment) = text(com.jallanex.libcore.R.id.lib_toolbar_title, page.requireView())
    /**
     * Each laid-out child of the amount list is a RadioButton, in display order.
     */
    private fun amounts() = v<RecyclerView>(R.id.recyclerCash).run { (0 until childCount).map { getChildAt(it) as RadioButton } }

    /** A signed-in user whose balance the device has loaded, on the 我的 tab. */
    private fun onMine(money: Double, openid: String = ""): String {
        val user = signIn()
        MyApp.userInfoEntity = user.apply { this.openid = openid }
        server.setMoney(user.id, money); server.setOpenid(user.id, openid)
        launch()
        waitUntil { MyApp.jkbEntity.money == money }
        tab(1)
        return user.id
    }

    @Test
    fun incomeTabShowsTeamLevelAndCard() {
        val me = signIn("Tester").id
        // Four A users invited by me and two B users invited by A1, so the team count is 4 + 2 =
        // 6, with 4 in group A and 2 in group B.
        val a = (1..4).map { server.createUser(null, "A$it").also { a -> server.setInviter(a, me) } }
        repeat(2) { server.setInviter(server.createUser(null, "B$it"), a[0]) }
        launch(); tab(2)
        val groupA = v<View>(R.id.groupA)
        waitUntil { text(R.id.tvGroupNum) == "6" }
        assertEquals("Tester", text(R.id.nickName))
        assertEquals(1, v<ViewGroup>(R.id.level_group).childCount)
        assertEquals("4", text(R.id.tvInviteNumTotal, groupA)); assertEquals("2", text(R.id.tvInviteNumTotal, v(R.id.groupB)))
        // Experience 50 with 100 still needed gives a bar at 50 of 150.
        assertEquals("经验值50，距离升级还差100", text(R.id.tvExperience))
        assertEquals(50 to 150, v<ProgressBar>(R.id.progressBar).run { progress to max })
        assertEquals("V2推广组长", text(R.id.tvUserLevel))
        // 我的名片; 保存 leaves itself out of the saved picture.
        v<View>(R.id.tvUserInfoCard).performClick(); idle()
        val card = (getLatestDialog() as UserCardDialog).window!!.decorView
        assertEquals("Tester\n　为悠步代言", text(R.id.userLabel, card))
        assertNotNull(card.findViewById<ImageView>(R.id.qrImage).drawable)
        card.findViewById<View>(R.id.tvSave).performClick(); idle()
        assertEquals(View.INVISIBLE, card.findViewById<View>(R.id.tvSave).visibility)
        assertEquals("已保存到相册", getTextOfLatestToast())
        // Logged out, the figures read 0.
        MyApp.userInfoEntity = UserInfo(); idle()
        assertEquals("0", text(R.id.tvGroupNum)); assertEquals("0", text(R.id.tvInviteNumTotal, groupA))
        assertEquals("经验值0，距离升级还差0", text(R.id.tvExperience))
    }

    @Test
    fun withdrawalMakesAnOrder() {
        // Set up before onMine so no HTTPS call runs before the trust store is in place.
        payments()
        val id = onMine(12.0, "oWithdraw")
        assertEquals("立即提现", title(open(R.id.tvAtOnceCash)))
        assertEquals(listOf("0.5元", "1元", "5元", "10元", "15元", "20元"), amounts().map { it.text.toString() })
        assertEquals(listOf(0), amounts().indices.filter { amounts()[it].isChecked })
        val next = v<View>(R.id.tvNext)
        // The tap disables the button and shows the loading dialog at once, before any answer.
        next.performClick()
        val loading = getLatestDialog() as LoadingDialog
        assertTrue(!next.isEnabled && loading.isShowing && loading.window!!.decorView.findText("生成订单中") != null)
        waitUntil { !loading.isShowing }
        // 12 - 0.5 = 11.5 on the server and in MyApp, and the button comes back once the dialog
        // closes.
        assertEquals(11.5 to 11.5, server.user(id).money to MyApp.jkbEntity.money)
        assertTrue(next.isEnabled)
    }

    @Test
    fun withdrawalWithThePaymentHostUnreachableKeepsTheAppRunning() {
        payments()
        val tried = CountDownLatch(1)
        // The network is gone: every HTTPS connection fails.
        val unreachable = object : SSLSocketFactory() {
            override fun createSocket(): Socket { tried.countDown(); throw ConnectException("unreachable") }
            override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean) = createSocket()
            override fun createSocket(host: String?, port: Int) = createSocket()
            override fun createSocket(host: String?, port: Int, local: InetAddress?, localPort: Int) = createSocket()
            override fun createSocket(host: InetAddress?, port: Int) = createSocket()
            override fun createSocket(host: InetAddress?, port: Int, local: InetAddress?, localPort: Int) = createSocket()
            override fun getDefaultCipherSuites() = arrayOf<String>()
            override fun getSupportedCipherSuites() = arrayOf<String>()
        }
        val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
        // The default socket factory and uncaught exception handler are JVM-wide, so they are
        // saved here and put back in finally for the tests that run after.
        val (factory, handler) = HttpsURLConnection.getDefaultSSLSocketFactory() to Thread.getDefaultUncaughtExceptionHandler()
        HttpsURLConnection.setDefaultSSLSocketFactory(unreachable)
        // Exceptions no thread catches are collected instead of ending the run, so the test can
        // assert there were none.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            onMine(12.0, "oOffline")
            open(R.id.tvAtOnceCash)
            v<View>(R.id.tvNext).performClick()
            // Waits for the first connection attempt, then gives the failure 300 ms and an idle to
            // reach the main thread before checking.
            waitUntil { tried.count == 0L }
            Thread.sleep(300); idle()
            assertEquals(listOf<Throwable>(), crashes.toList())
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory)
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun withdrawalButtonIsEnabledOnlyForAmountsWithinTheBalance() {
        onMine(5.0, "oRule")
        open(R.id.tvAtOnceCash)
        val next = v<View>(R.id.tvNext)
        assertTrue(next.isEnabled)
        // With 5 of money, index 3 is 10元, above the balance, so the button turns off; index 2 is
        // 5元, equal to the balance, and turns it back on with one check left.
        amounts()[3].performClick(); idle()
        assertFalse(next.isEnabled)
        amounts()[2].performClick(); idle()
        assertTrue(next.isEnabled && amounts().count { it.isChecked } == 1 && amounts()[2].isChecked)
    }

    @Test
    fun withdrawalWithoutWeChatAsksToBindIt() {
        // Without an openid given, next shows the bind prompt instead of making an order, and the
        // server balance stays 1.0.
        val id = onMine(1.0)
        open(R.id.tvAtOnceCash)
        v<View>(R.id.tvNext).performClick(); idle()
        assertNotNull((getLatestDialog() as AlertDialog).window!!.decorView.findText("提取现金需要绑定微信，现在绑定？"))
        assertEquals(1.0, server.user(id).money, 0.0)
    }

    @Test
    fun funRunShowsTheDaysAndSignsUp() {
        val id = onMine(0.1)
        assertEquals("全民趣跑", title(open(R.id.tvFunRun)))
        // The tomorrow heading is the string run through titleTomorrow, and the countdown reads as
        // hh:mm:ss.
        assertEquals(titleTomorrow(activity.getString(R.string.mine_fun_tomorrow)), text(R.id.tvTomorrowTitle))
        assertTrue(text(R.id.easyCountDownTextureView).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        waitUntil { v<View>(R.id.tvSignUp).isShown && text(R.id.tvTodayLabel) == "未报名" }
        assertTrue(text(R.id.tvTomorrowInfo).startsWith("0.0福袋总额"))
        // Signing up pays 0.05 of the user's 0.1: the pool shown rises from 0.0 to 0.05, the
        // button goes, and the user keeps 0.05.
        v<View>(R.id.tvSignUp).performClick()
        waitUntil { text(R.id.tvTomorrowInfo).startsWith("0.05福袋总额") }
        assertEquals(View.GONE, v<View>(R.id.tvSignUp).visibility)
        assertEquals("报名成功", getTextOfLatestToast())
        assertEquals(0.05, server.user(id).money, 0.0)
        // Opened again, the ticker shows an entry of the run log every 2 s.
        activity.onBackPressed(); idle()
        val ticker = open(R.id.tvFunRun).requireView().findViewById<TickerView>(R.id.tickerView)
        assertEquals("瓜分奖池", ticker.text)
        // idleFor moves the main looper's clock on 2 s on each poll, letting the ticker's timed
        // updates run until the sign-up entry appears.
        waitUntil { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); ticker.text.endsWith("报名趣跑，支付0.05") }
    }

    @Test
    fun rushThroughListsOneRowPerLevel() {
        onMine(0.0)
        assertEquals("步步闯关", title(open(R.id.tvRushThrough)))
        val rows = v<ViewGroup>(R.id.rushLayout)
        // Three level rows; the second's target is 5 days and 50000 steps with no progress yet.
        assertEquals(3, rows.childCount)
        assertEquals("目标：5天内完成", text(R.id.tvRushTarget, rows.getChildAt(1)))
        assertEquals("进度：0/50000步", text(R.id.tvRushProgress, rows.getChildAt(1)))
    }

    @Test
    fun requestHelpShowsTheAmountAndCountdown() {
        signIn(); launch()
        val page = open(R.id.luckyBagOne)
        assertTrue(page is RequestHelpFragment)
        assertEquals("朋友助力", title(page))
        assertEquals("10.0", text(R.id.tvTotalMoney))
        // The countdown becomes seconds, for example 05:30:10 is 19810, and must be within 2 s of
        // timeToZero() in seconds.
        val (h, m, s) = text(R.id.countDownView).split(":").map { it.toInt() }
        assertEquals(timeToZero() / 1000.0, h * 3600.0 + m * 60 + s, 2.0)
    }

    @Test
    fun htmlPagesShowTheirAsset() {
        signIn(); launch()
        for ((entry, file) in listOf(R.id.tvAboutJkb to "aboutJKB", R.id.ruleLayout to "jkbRule")) {
            // aboutJKB's entry is on tab 0, jkbRule's on tab 2.
            tab(if (file == "jkbRule") 2 else 0)
            val page = open(entry)
            if (file == "aboutJKB") assertEquals("关于JKB", title(page)) // 会员规则's title: StartTest
            // The shadow WebView records the URL it was asked to load; opening the asset then
            // shows the file is packaged, since open throws if it is not.
            assertEquals("file:///android_asset/h5/$file.html", shadowOf(page.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            activity.assets.open("h5/$file.html").close()
            activity.onBackPressed(); idle()
        }
    }

    @Test
    fun customerChatSendsAndRefreshes() {
        val id = onMine(0.0)
        val page = open(R.id.tvCustomerService) as MineCustomerServiceFragment
        val list = v<RecyclerView>(R.id.messageRecycler); val send = v<View>(R.id.btnSend); val edit = v<EditText>(R.id.etMessage)
        // The send button shows only while there is text.
        assertFalse(send.isShown)
        edit.setText("你好"); assertTrue(send.isShown)
        edit.setText(""); assertFalse(send.isShown)
        edit.setText("我的步数没有上传")
        // After sending, the message is listed at once with status 未查看.
        send.performClick(); idle()
        assertEquals("未查看", text(R.id.tvStatus, list))
        assertNotNull(list.findText("我的步数没有上传"))
        // Waits until the post has been answered, so the server has the message before the reply
        // is added.
        waitUntil { page.viewModel.postResult.value != null }
        server.addServiceReply(id, "已为您处理")
        val fab = v<View>(R.id.fabUpdate)
        fab.performClick()
        // The refresh button stays disabled until the refresh ends; then the list holds the
        // message and the reply, marked 已阅.
        assertFalse(fab.isEnabled)
        waitUntil { fab.isEnabled }
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("已阅", text(R.id.tvStatus, list))
        assertNotNull(list.findText("已为您处理"))
    }
}

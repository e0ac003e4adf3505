/*
 * Drives the list screens under Robolectric through the AppTest base: friends, team, balance
 * details and step ranking. Each test seeds the server first, with its helper calls or by calling
 * its endpoints through http. It then opens a page with openFrom, finds the fragment with page,
 * and waits with row until the server's rows are drawn. Fragments are found by walking the whole
 * fragment tree, since tab pages sit in child managers.
 */
package com.jallanex.pedometer

import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.jallanex.libcore.base.BaseListFragment
import com.jallanex.libcore.view.BottomBar
import com.jallanex.libcore.view.dialog.BottomDialog
import com.jallanex.libcore.view.loading.LoadingView
import com.jallanex.libcore.view.xrecyclerview.XRecyclerView
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.ui.fragment.income.GroupTabFragment
import com.jallanex.pedometer.ui.fragment.income.IncomeGroupInfoFragment
import com.jallanex.pedometer.ui.fragment.mine.MineBalanceFragment
import com.jallanex.pedometer.ui.fragment.mine.MineStepRankingFragment
import com.jallanex.pedometer.ui.fragment.mine.RankTabFragment
import com.jallanex.pedometer.ui.fragment.step.StepMyFriendFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ListsTest : AppTest() {

    /**
     * Launches, then taps the bottom bar child at index tab and then the entry view, idling after
     * each tap so the opened views exist before the next lookup.
     */
    private fun openFrom(tab: Int, id: Int) {
        launch()
        activity.findViewById<BottomBar>(R.id.bottomBar).getChildAt(tab).performClick(); idle()
        activity.findViewById<View>(id).performClick(); idle()
    }

    /**
     * Flattens the tree depth first: the given fragments, then every child manager's fragments
     * recursively, so pages nested in a pager are found and outer fragments come before their
     * children.
     */
    private fun all(fs: List<Fragment>): List<Fragment> = fs + fs.flatMap { all(it.childFragmentManager.fragments) }

    /**
     * Takes the first match in that order and throws NoSuchElementException if the page never
     * opened; reified T lets filterIsInstance see the type.
     */
    private inline fun <reified T : Fragment> page(): T =
        all(activity.supportFragmentManager.fragments).filterIsInstance<T>().first()

    private val Fragment.list get() = requireView().findViewById<XRecyclerView>(R.id.recyclerView)
    private val Fragment.loading get() = requireView().findViewById<LoadingView>(R.id.loadingView)

    /** The visible text [text] in the rows of [f]'s list, once it has arrived. */
    private fun row(f: Fragment, text: String): TextView {
        // Rows come from the server after the page opens, so this polls; the second lookup returns
        // the view present now.
        waitUntil { f.list.findText(text) != null }
        return f.list.findText(text)!!
    }

    /**
     * Counts the adapter's data items rather than laid-out children, so a filter's result is
     * counted even for rows not on screen.
     */
    private fun rowCount(f: BaseListFragment) = f.loadingAdapter.data.size

    /** The share sheet is open (SocialTest shares through it); closes it. */
    private fun shareSheetOpened() {
        // Idles first so the dialog from the click exists; getLatestDialog returns the most
        // recently created one, and dismissing it lets a later check see a new sheet.
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet is BottomDialog && sheet.isShowing)
        sheet.dismiss()
    }

    /**
     * Sends a GET to the running server on loopback and returns the body, so a test can change
     * balances before any screen loads them.
     */
    private fun http(path: String) = URL("http://127.0.0.1:${server.port()}/bububao/$path").readText()

    @Test
    fun friendsListSearchesAndInvites() {
        val me = signIn()
        // Two Chinese names for the initials search and one Latin nickname.
        listOf("张三", "李四", "Bob").forEach { server.addFriendship(me.id, server.createUser(null, it)) }
        openFrom(1, R.id.tvRunCircle)
        val friends = page<StepMyFriendFragment>()
        assertNotNull(friends.requireView().findText("我的好友"))
        row(friends, "张三"); row(friends, "李四"); row(friends, "Bob")
        val search = friends.requireView().findViewById<EditText>(R.id.etSearch)
        search.setText("zs"); idle() // first letters of 张三
        assertEquals(1, rowCount(friends)); row(friends, "张三")
        search.setText(""); idle()
        assertEquals(3, rowCount(friends))
        search.setText("Bo"); idle() // nickname
        assertEquals(1, rowCount(friends)); row(friends, "Bob")
        friends.requireView().findText("邀请好友")!!.performClick()
        shareSheetOpened()
    }

    @Test
    fun emptyListsInviteThroughTheShareSheet() {
        signIn()
        openFrom(0, R.id.tvMyFriend)
        val friends = page<StepMyFriendFragment>()
        // With no friends the loading view holds the empty message, and tapping that view itself,
        // not a row, invites.
        waitUntil { friends.loading.findText("还没有好友，去邀请？") != null }
        friends.loading.performClick()
        shareSheetOpened()
        // Back pops the friends page so the bottom bar is reachable again for the team page on tab
        // 2.
        activity.onBackPressed(); idle()
        activity.findViewById<BottomBar>(R.id.bottomBar).getChildAt(2).performClick(); idle()
        activity.findViewById<View>(R.id.tvGroupInfo).performClick(); idle()
        val team = page<GroupTabFragment>()
        waitUntil { team.loading.findText("还没有团队成员，去邀请？") != null }
        team.loading.performClick()
        shareSheetOpened()
    }

    @Test
    fun refreshLoadsPageOneAgain() {
        val me = signIn()
        // 100 coins, then 10 of them exchanged for 1 of money: one balance row exists before the
        // page opens.
        server.setJkb(me.id, 100.0)
        http("JKBToMoney?id=${me.id}&jkb=10&money=1")
        openFrom(1, R.id.tvBalance)
        val balance = page<MineBalanceFragment>()
        row(balance, "健康币兑换")
        // A second exchange for 2 after the list has loaded, so only a reload can show it; the
        // rows become 2 and the total 1 + 2 = 3.
        http("JKBToMoney?id=${me.id}&jkb=10&money=2")
        // Set to 3 so the assertion after the refresh proves it went back to page 1.
        balance.page = 3
        // A finger drags 270 px down from the top of the list and lets go.
        val list = balance.list
        // Each event has down time 0, the current event time and x 100; idling after each lets the
        // list react before the next one.
        fun touch(action: Int, y: Float) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100f, y, 0)); idle()
        }
        touch(MotionEvent.ACTION_DOWN, 100f)
        // Nine moves of 30 px take the finger from y 100 to 370, far enough for the header to ask
        // to be released.
        for (i in 1..9) touch(MotionEvent.ACTION_MOVE, 100f + 30 * i)
        assertNotNull(list.findText("释放刷新"))
        // No idle here, so the refreshing state is checked before the reload's answer is handled.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100f, 370f, 0))
        // Only the reload's answer ends the refresh; the old one is not handed out again.
        assertNotNull(list.findText("正在刷新"))
        idle()
        assertEquals(1, balance.page)
        // The header closes once the reload has arrived.
        waitUntil { rowCount(balance) == 2 && list.getChildAt(0).height == 0 }
        // The line is rebuilt, not appended to.
        assertEquals("累计收益3，炫耀一下", balance.requireView().findViewById<TextView>(R.id.babushBottom).text.toString())
    }

    @Test
    fun givingStepsReachesTheFriend() {
        val me = signIn()
        val friend = server.createUser(null, "Amy")
        server.addFriendship(me.id, friend)
        launch()
        activity.findViewById<View>(R.id.springGift).performClick(); idle()
        val friends = page<StepMyFriendFragment>()
        (row(friends, "Amy").parent as View).performClick(); idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotNull(dialog.window!!.decorView.findText("确定赠送Amy步数?"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming gives 1000 steps, which the toast announces and the server holds for the
        // friend.
        waitUntil { ShadowToast.getTextOfLatestToast() == "赠送成功,赠1000步" }
        // Steps go only where the user chose: opening the list gave none.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(1000, server.giftStepsWaiting(friend))
    }

    @Test
    fun stepRankingShowsYesterdayAndToday() {
        // Runner leads yesterday with 999999 to Walker's 999998, while only Walker has steps
        // today, 999997.
        val me = signIn("Runner")
        val other = server.createUser(null, "Walker")
        val yesterday = LocalDate.now().minusDays(1).toString()
        server.setSteps(me.id, yesterday, 999_999)
        server.setSteps(other, yesterday, 999_998)
        server.setSteps(other, LocalDate.now().toString(), 999_997)
        openFrom(1, R.id.tvStepRanking)
        val root = page<MineStepRankingFragment>().requireView()
        assertNotNull(root.findText("Runner"))
        // The first two tab pages in tree order: the yesterday page, then today's.
        val (old, now) = all(activity.supportFragmentManager.fragments).filterIsInstance<RankTabFragment>()
        // The page's own toolbar only: none inside the tab pages.
        for (tab in listOf(old, now)) assertNull(tab.requireView().findViewById(R.id.lib_toolbar))
        val mine = row(old, "Runner").parent as View
        // Runner's row shows rank 1, the count without separators and the yesterday label.
        assertNotNull(mine.findText("1")); assertNotNull(mine.findText("999999")); assertNotNull(mine.findText("昨日脚步"))
        assertNotNull((row(old, "Walker").parent as View).findText("2"))
        // Polled, since the header's rank line may be drawn after the rows.
        waitUntil { root.findText("昨日排行第1名") != null }
        root.findText("今日排行")!!.performClick(); idle()
        // Tapping the today label moves the pager to page 1, where Walker shows today's count with
        // the current-steps label.
        assertEquals(1, root.findViewById<ViewPager>(R.id.rankViewPager).currentItem)
        val walker = row(now, "Walker").parent as View
        assertNotNull(walker.findText("999997")); assertNotNull(walker.findText("当前脚步"))
        root.findViewById<View>(R.id.tvInvite).performClick()
        shareSheetOpened()
    }

    @Test
    fun balanceDetailsListTheWallet() {
        val me = signIn()
        val invitee = server.createUser(null, "Kid")
        server.setInviter(invitee, me.id)
        // Both users get an openid and 10 of money; after the two withdrawals my money is 10 + 0.5
        // - 2 = 8.5.
        for (id in listOf(me.id, invitee)) { server.setOpenid(id, "wx$id"); server.setMoney(id, 10.0) }
        http("withdrawal?id=$invitee&money=5") // pays me 0.5 commission
        http("withdrawal?id=${me.id}&money=2")
        launch()
        // Waiting for 8.5 makes sure the device holds the new figure before the balance page
        // opens.
        waitUntil { MyApp.jkbEntity.money == 8.5 }
        activity.findViewById<BottomBar>(R.id.bottomBar).getChildAt(1).performClick(); idle()
        activity.findViewById<View>(R.id.tvBalance).performClick(); idle()
        val balance = page<MineBalanceFragment>()
        val view = balance.requireView()
        assertEquals("8.5", view.findViewById<TextView>(R.id.tvMoney).text.toString())
        // Two parents up from the label is the row that also holds the amount; withdrawals show
        // negative and in red.
        val paid = row(balance, "提现").parent.parent as View
        assertEquals(activity.getColor(R.color.red_color), paid.findText("-2.0")!!.currentTextColor)
        row(balance, "团队提成(Kid)")
        // Earnings count only the 0.5 commission, not the money paid out.
        assertEquals("累计收益0.5，炫耀一下", view.findViewById<TextView>(R.id.babushBottom).text.toString())
        view.findViewById<View>(R.id.tvShareWeChat).performClick(); idle()
        // No WeChat package is installed here, so sharing to WeChat ends in the install prompt.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast())
        view.findViewById<View>(R.id.tvToCash).performClick(); idle()
        assertNotNull(activity.window.decorView.findText("立即提现"))
    }

    @Test
    fun teamMembersShowCommissionAndLevel() {
        val me = signIn()
        val member = server.createUser(null, "Member")
        server.setInviter(member, me.id)
        server.setOpenid(member, "wx$member"); server.setMoney(member, 10.0)
        http("withdrawal?id=$member&money=10") // pays me 1
        openFrom(2, R.id.tvGroupInfo)
        val team = page<GroupTabFragment>()
        val root = page<IncomeGroupInfoFragment>().requireView()
        assertNotNull(root.findText("成员"))
        val row = row(team, "Member").parent as View
        // Today's and total commission both read 1, a tenth of the 10 withdrawn, as with 0.5 from
        // 5 in the balance test.
        for (id in listOf(R.id.tvTodayIncome, R.id.tvTotalIncome)) assertEquals("1", row.findViewById<TextView>(id).text)
        assertNotNull(row.findText("V1"))
        // The header's people, today's and all money, from the group_team_a event.
        for ((id, n) in listOf(R.id.groupInfoNum to "1", R.id.groupInfoTodayMoney to "1.0", R.id.groupInfoAllMoney to "1.0"))
            assertNotNull(root.findViewById<View>(id).findText(n))
    }
}

/*
 * Robolectric tests of the step tab's actions against StubServer: trading counted steps for JKB
 * coins, red bags that turn coins into money, the daily red packet, gift steps from friends, the
 * ranking upload, invite-code binding, pages that need a signed-in user, and the day list behind
 * the title. Step state is seeded into the local database through MyApp.update before launch(),
 * and coin state through server.setJkb. Results come back from the server asynchronously, so
 * assertions on them wait with waitUntil or toastIs.
 */
package com.jallanex.pedometer

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jallanex.libcore.view.wave.WaveProgress
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.apiService
import com.jallanex.pedometer.app.kt.todayCountEntity
import com.jallanex.pedometer.app.kt.todayString
import com.jallanex.pedometer.app.kt.yesterdayString
import com.jallanex.pedometer.app.step.dao.CountEntity
import com.jallanex.pedometer.ui.fragment.mine.MineFunRunFragment
import com.jallanex.pedometer.ui.fragment.mine.MineRushThroughFragment
import com.jallanex.pedometer.ui.fragment.step.StepMyFriendFragment
import com.jallanex.libcore.view.BottomBar
import com.jallanex.libcore.kt.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StepTabTest : AppTest() {

    /** Today's row with 1500 counted steps (sensor 6500 over a start of 5000). */
    private fun seedSteps() = MyApp.update(CountEntity(todayString(), 5000).apply { systemCount = 6500; clearCount = 5000 })

    /**
     * T is taken from the call site, so a wrong type fails only where the view is used, with a
     * ClassCastException.
     */
    private fun <T : View> v(id: Int): T = activity.findViewById(id)
    private fun wave() = v<WaveProgress>(R.id.waveView).value
    private fun click(id: Int) { v<View>(id).performClick(); idle() }
    /**
     * The cast fails when the latest dialog is not an AlertDialog, and the helpers using it fail
     * when no dialog was shown.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun confirm() { dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * The toast follows a server reply, so this polls until the latest toast has exactly this
     * text.
     */
    private fun toastIs(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }
    /**
     * The last fragment in the activity's manager is the page pushed over the tabs, if any.
     */
    private fun top() = activity.supportFragmentManager.fragments.last()

    @Test
    fun exchangingStepsGivesCoinsAndEmptiesTheWave() {
        val id = signIn().id
        server.setJkb(id, 2.0)
        seedSteps()
        launch()
        waitUntil { v<TextView>(R.id.tvJkb).text == "2.0" }
        // 1500 is the seeded sensor count minus the start: 6500 − 5000.
        assertEquals(1500, wave())
        click(R.id.tvClickExchange)
        // 1500 steps are offered for 15.0 coins, so 100 steps make one JKB.
        assertEquals("兑换1500步为15.0个JKB", message())
        confirm()
        waitUntil { wave() == 0 }
        // The coin total is 2.0 + 15.0 = 17.0, both on screen and on the server.
        assertEquals("17.0", v<TextView>(R.id.tvJkb).text)
        assertEquals(17.0, server.user(id).jkb, 0.001)
        // clearCount moves up to the sensor count, so the steps left to trade are 6500 − 6500 = 0.
        assertEquals(6500, todayCountEntity().clearCount)
    }

    @Test
    fun noStepsNoExchange() {
        signIn()
        launch()
        // No row exists for today, so the tap gives a toast and opens no dialog.
        click(R.id.tvClickExchange)
        assertEquals("可用步数不足，无法兑换", ShadowToast.getTextOfLatestToast())
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun redBagsTurnCoinsIntoMoneyUntilTooFew() {
        val id = signIn().id
        server.setJkb(id, 150.0)
        launch()
        waitUntil { MyApp.jkbEntity.jkb == 150.0 }
        click(R.id.redBagOne)
        // The first red bag takes 50 coins for 0.3, leaving 150 − 50 = 100.
        assertEquals("确定兑换50JKB兑0.3元?", message())
        confirm(); toastIs("到账0.3元")
        waitUntil { v<TextView>(R.id.tvJkb).text == "100.0" }
        // The second bag takes the remaining 100 coins for 0.6, so the money is 0.3 + 0.6 = 0.9.
        click(R.id.redBagTwo); confirm(); toastIs("到账0.6元")
        waitUntil { MyApp.jkbEntity.jkb == 0.0 }
        assertEquals(0.9, server.user(id).money, 0.001)
        // With 0 coins left, the third bag is refused and the money stays at 0.9.
        click(R.id.redBagThree); confirm()
        assertEquals("健康币不足,无法兑换", ShadowToast.getTextOfLatestToast())
        assertEquals(0.9, server.user(id).money, 0.001)
    }

    @Test
    fun dailyRedPacketOpensAndCloses() {
        val id = signIn().id
        server.setJkb(id, 40.0)
        launch()
        waitUntil { MyApp.jkbEntity.jkb == 40.0 }
        click(R.id.tvOpenRedPackage)
        val packet = dialog()
        assertTrue(packet.isShowing && packet.findViewById<View>(R.id.ivBg)!!.background != null)
        // Tapping the animation opens the packet: the dialog closes and the server takes 30 coins,
        // 40 − 30 = 10.
        packet.findViewById<View>(R.id.ivGif)!!.performClick(); idle()
        assertFalse(packet.isShowing)
        waitUntil { server.user(id).jkb == 10.0 }
        val money = server.user(id).money
        // The amount is random but lies between 0.01 and 0.30, and the toast shows it with two
        // decimals.
        assertTrue(money in 0.01..0.30)
        toastIs("到账%.2f元".format(money))
        // The same dialog instance is shown again, so a single packet dialog serves both opening
        // and closing.
        click(R.id.springPackage)
        assertTrue(packet.isShowing)
        packet.findViewById<View>(R.id.ivClose)!!.performClick(); idle()
        assertFalse(packet.isShowing)
    }

    @Test
    fun giftStepsArriveOnOpenAndWhenTheTabIsSelected() {
        val me = signIn().id
        val friends = List(2) { server.createUser(null, "F$it").also { f -> server.addFriendship(me, f) } }
        // blockingFirst waits for the gift to be stored on the server before the app starts.
        apiService().giveSteps(friends[0], me).blockingFirst()
        seedSteps()
        launch()
        toastIs("朋友赠送1000步")
        // The 1000 gift steps add to the seeded 1500.
        waitUntil { wave() == 2500 }
        // The gift lowers clearCount by 1000, so the counted steps are 6500 − 4000 = 2500.
        assertEquals(4000, todayCountEntity().clearCount)
        // Resetting keeps the earlier toast from satisfying the next toastIs.
        ShadowToast.reset()
        apiService().giveSteps(friends[1], me).blockingFirst()
        val bar = v<BottomBar>(R.id.bottomBar)
        // Leaving the step tab and selecting it again fetches waiting gifts again: 2500 + 1000 =
        // 3500.
        bar.getChildAt(1).performClick(); idle()
        bar.getChildAt(0).performClick()
        toastIs("朋友赠送1000步")
        waitUntil { wave() == 3500 }
        assertEquals(0, server.giftStepsWaiting(me))
    }

    @Test
    fun theRankingEntryUploadsTodaysSteps() {
        val id = signIn().id
        seedSteps()
        launch()
        v<BottomBar>(R.id.bottomBar).getChildAt(1).performClick(); idle()
        click(R.id.tvStepRanking)
        // Opening the ranking uploads today's 1500 counted steps.
        waitUntil { server.stepsOf(id, todayString()) == 1500 }
    }

    @Test
    fun inviteCodeRefusesOwnIdThenBindsOnce() {
        val me = signIn().id
        val inviter = server.createUser(null, "Inviter")
        launch()
        click(R.id.tvInviteCode)
        val bind = dialog()
        // The input is found by walking the dialog's view tree for its first EditText, and the
        // click is followed by an idle.
        fun enter(code: String) {
            val input = bind.window!!.decorView.editText()!!
            input.setText(code); bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        }
        // Entering one's own id is refused with a toast, and the dialog stays open for another
        // try.
        enter(me)
        assertEquals("不能填写自己的邀请码", ShadowToast.getTextOfLatestToast())
        assertTrue(bind.isShowing)
        enter(inviter)
        assertFalse(bind.isShowing)
        toastIs("绑定成功")
        assertEquals(inviter, MyApp.userInfoEntity.invitationcode)
        assertEquals(inviter, server.registeredInviter(me))
        // Once a code is bound, a tap only toasts it and opens no new dialog, so the latest dialog
        // is still the bind dialog.
        click(R.id.tvInviteCode)
        assertEquals("您的邀请码已填写$inviter", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() === bind)
    }

    @Test
    fun buttonsOpenTheirPagesOnlyWhenSignedIn() {
        launch()
        ShadowDialog.getLatestDialog().dismiss()  // the login dialog a signed-out start shows
        click(R.id.springRush)
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)  // asked to sign in again
        ShadowDialog.getLatestDialog().dismiss()
        // Signing in after launch() works because the signed-in user is checked when the button is
        // clicked.
        signIn()
        // The gift and friend buttons open the same fragment, which is told apart only by its
        // argument string.
        val pages = listOf(
            R.id.springRush to { assertTrue(top() is MineRushThroughFragment) },
            R.id.springFunRun to { assertTrue(top() is MineFunRunFragment) },
            R.id.springGift to { assertEquals("type_give", (top() as StepMyFriendFragment).arguments.string()) },
            R.id.tvMyFriend to { assertEquals("", (top() as StepMyFriendFragment).arguments.string()) }
        )
        pages.forEach { (id, check) ->
            click(id)
            check()
            // Each page is popped before the next button is tried, so top() always sees the newly
            // pushed page.
            activity.onBackPressed(); idle()
            assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        }
    }

    @Test
    fun quickTapsOnTheTitleListEveryStoredDay() {
        signIn()
        // Yesterday's row gives the list a second stored day.
        MyApp.update(CountEntity(yesterdayString(), 100).apply { systemCount = 900 })
        seedSteps()
        launch()
        val title = activity.findViewById<View>(com.jallanex.libcore.R.id.lib_toolbar_left)
        // Four taps show no dialog; only the fifth, below, opens the list.
        repeat(4) { title.performClick() }
        assertEquals(null, ShadowDialog.getLatestDialog())
        title.performClick(); idle()
        val list = dialog().findViewById<RecyclerView>(R.id.stepRecycler)!!
        assertEquals(2, list.adapter!!.itemCount)
        // The second row is today's, showing its sensor count of 6500.
        assertEquals("6500", list.getChildAt(1).findViewById<TextView>(R.id.tvSystemCount).text)
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null when there is none.
     */
    private fun View.editText(): EditText? = this as? EditText
        ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).editText() } }
}

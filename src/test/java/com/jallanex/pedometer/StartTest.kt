/*
 * Robolectric tests of the root activity's start: the bottom bar's three tabs, and tab clicks that
 * show one screen of the single MainFragment and hide the rest. They also cover a page pushed over
 * the tabs, which the back key or the toolbar icon pops, and the update dialog, offered only for a
 * newer version. Each helper looks views and fragments up again on every call, so it works only
 * after launch() and sees the state left by the last idle().
 */
package com.jallanex.pedometer

import android.view.View
import android.widget.TextView
import com.jallanex.libcore.view.BottomBar
import com.jallanex.pedometer.ui.fragment.MainFragment
import com.jallanex.pedometer.ui.fragment.main.IncomeFragment
import com.jallanex.pedometer.ui.fragment.main.MineFragment
import com.jallanex.pedometer.ui.fragment.main.StepByStepFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    /**
     * The tests rely on the bar's child order: 0 opens StepByStepFragment, 1 MineFragment and 2
     * IncomeFragment.
     */
    private fun tab(index: Int): View =
        activity.findViewById<BottomBar>(R.id.bottomBar).getChildAt(index)

    private fun main() = activity.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()

    /**
     * Tab screens live in MainFragment's child fragment manager. single() fails the test when a
     * screen is missing or was added twice.
     */
    private fun <T> child(cls: Class<T>) = main().childFragmentManager.fragments.filterIsInstance(cls).single()

    private fun leftText(fragment: androidx.fragment.app.Fragment) =
        fragment.requireView().findViewById<TextView>(com.jallanex.libcore.R.id.lib_toolbar_left).text.toString()

    @Test
    fun opensOnTheStepTabWithThreeTabs() {
        launch()
        val bar = activity.findViewById<BottomBar>(R.id.bottomBar)
        assertEquals(3, bar.childCount)
        assertNotNull(bar.findText("步步")); assertNotNull(bar.findText("我的")); assertNotNull(bar.findText("收益"))
        assertTrue(tab(0).isSelected)
        val step = child(StepByStepFragment::class.java)
        assertTrue(step.isVisible)
        assertEquals("步数", leftText(step))
        assertTrue(child(MineFragment::class.java).isHidden)
    }

    @Test
    fun switchingTabsShowsTheirScreens() {
        launch()
        // idle() runs the fragment transaction that the click queued on the main looper, so
        // visibility is read after it is applied.
        tab(1).performClick(); idle()
        val mine = child(MineFragment::class.java)
        assertTrue(mine.isVisible && tab(1).isSelected)
        assertEquals("我的", leftText(mine))
        assertTrue(child(StepByStepFragment::class.java).isHidden)
        tab(2).performClick(); idle()
        val income = child(IncomeFragment::class.java)
        assertTrue(income.isVisible)
        assertEquals("团队收益", leftText(income))
        // The MineFragment instance found earlier is now hidden rather than gone, so switching
        // tabs hides screens instead of removing them.
        assertTrue(mine.isHidden)
        tab(0).performClick(); idle()
        assertTrue(child(StepByStepFragment::class.java).isVisible && income.isHidden)
    }

    @Test
    fun aPageOpenedOverTheTabsPopsWithTheBackKeyOrIcon() {
        signIn()
        launch()
        tab(2).performClick(); idle()
        // 会员规则 opens the rule page over the tabs, with its title.
        val page = { activity.supportFragmentManager.fragments.last().requireView() }
        activity.findViewById<View>(R.id.ruleLayout).performClick(); idle()
        assertEquals("会员规则", page().findViewById<TextView>(com.jallanex.libcore.R.id.lib_toolbar_title).text.toString())
        assertFalse(main().isVisible)
        activity.onBackPressed(); idle()
        // The page went on the back stack, so one back press empties it and shows the tabs again.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertTrue(main().isVisible)
        activity.findViewById<View>(R.id.ruleLayout).performClick(); idle()
        page().findViewById<View>(com.jallanex.libcore.R.id.lib_toolbar_back).performClick(); idle()
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertTrue(main().isVisible)
    }

    /** The showing dialog that holds the text [text]. */
    private fun dialogWith(text: String) =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.window!!.decorView.findText(text) != null }

    @Test
    fun theStartOffersANewerVersionOnly() {
        val url = "http://127.0.0.1:${server.port()}/download/app.apk"
        // Version code 8 is above the app's own 7, used in the second check below. The dialog
        // therefore names 1.0.7 and holds the notes text.
        server.setVersion(8, "1.0.7", "修复计步", url)
        launch()
        // The check runs over HTTP off the main thread, so the dialog appears only after some
        // idles.
        waitUntil { dialogWith("发现新版本 1.0.7") != null }
        dialogWith("修复计步")!!.dismiss()
        close()
        // The app's own version: the check ends silently.
        server.setVersion(7, "1.0.6", "1.0.6版本：优化计步与界面", url)
        launch()
        // runCatching swallows the timeout: the wait only gives a wrong dialog 1.5 s to appear
        // before the null check below.
        runCatching { waitUntil(1500) { dialogWith("发现新版本 1.0.6") != null } }
        assertNull(dialogWith("发现新版本 1.0.6"))
    }
}

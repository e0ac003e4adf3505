/*
 * Hosts the three bottom-tab pages of the main screen. onActivityCreated either creates and loads
 * the three child fragments or, after a restore, finds the ones the fragment manager kept, and
 * stores them in mFragments. initData then builds the bottom bar, whose tab switches show the
 * chosen child and hide the previous one. The tab constants serve as both bottom-bar positions and
 * array indices, so the order in which tabs are added must match them.
 */
package com.jallanex.pedometer.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jallanex.common.constant.EventSimple
import com.jallanex.common.kt.post
import com.jallanex.libcore.view.BottomBar
import com.jallanex.libcore.view.BottomBarTab
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.kt.EVENT_GET_GIFT_STEP
import com.jallanex.pedometer.ui.fragment.main.IncomeFragment
import com.jallanex.pedometer.ui.fragment.main.MineFragment
import com.jallanex.pedometer.ui.fragment.main.StepByStepFragment

import me.yokeyword.fragmentation.SupportFragment

class MainFragment : SupportFragment() {


    /**
     * Each value is both an index into mFragments and the position of a tab added in initData; for
     * example, HOME_MINE = 1 is the second tab added.
     */
    companion object {
        const val HOME_STEP = 0
        const val HOME_MINE = 1
        const val HOME_INCOME = 2

        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }

    private val mFragments: Array<SupportFragment?> by lazy {
        arrayOfNulls<SupportFragment>(3)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A found StepByStepFragment means the children survived a recreation, so the existing
        // instances are reused instead of new ones being loaded.
        val fragment = findChildFragment(StepByStepFragment::class.java)
        if (fragment == null) {
            mFragments[HOME_STEP] = StepByStepFragment.newInstance()
            mFragments[HOME_MINE] = MineFragment.newInstance()
            mFragments[HOME_INCOME] = IncomeFragment.newInstance()
            // Adds all three to fl_tab_container and shows the one at HOME_STEP.
            loadMultipleRootFragment(R.id.fl_tab_container, HOME_STEP,
                    mFragments[HOME_STEP],
                    mFragments[HOME_MINE],
                    mFragments[HOME_INCOME])
        } else {
            mFragments[HOME_STEP] = fragment
            mFragments[HOME_MINE] = findChildFragment(MineFragment::class.java)
            mFragments[HOME_INCOME] = findChildFragment(IncomeFragment::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(view)
    }

    private fun initData(view: View) {
        val bottomBar = view.findViewById<BottomBar>(R.id.bottomBar)
        bottomBar.addItem(BottomBarTab(bottomBar.context, R.drawable.selector_tab_step, "步步"))
        bottomBar.addItem(BottomBarTab(bottomBar.context, R.drawable.selector_tab_mine, "我的"))
        bottomBar.addItem(BottomBarTab(bottomBar.context, R.drawable.selector_tab_income, "收益"))

        bottomBar.setOnTabSelectedListener(object : BottomBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int, prePosition: Int): Boolean {
                // Every switch to the step tab posts EVENT_GET_GIFT_STEP, so its listeners run
                // again each time the user returns to that tab.
                if (position == HOME_STEP) {
                    EventSimple(EVENT_GET_GIFT_STEP).post()
                }
                showHideFragment(mFragments[position], mFragments[prePosition])

                return true
            }

            override fun onTabUnselected(position: Int) {

            }

            override fun onTabReselected(position: Int) {

            }

        })
    }

}

/*
 * Shows team members under a tab pager with a header of team totals. initIndicator wires the
 * pager, its MagicIndicator navigator and a page listener. initData then registers for two events,
 * and each one delivers a GroupTitleInfo into teamTitles. The header reads from teamTitles: team
 * A's event refreshes it at once, and later page selections redraw it from the selected tab's
 * slot.
 */
package com.jallanex.pedometer.ui.fragment.income

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.jallanex.common.kt.registerEventThing
import com.jallanex.libcore.base.BaseFragment
import com.jallanex.libcore.view.indicator.YellowViewPagerIndicator
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.kt.EVENT_GROUP_TEAM_A
import com.jallanex.pedometer.app.kt.EVENT_GROUP_TEAM_B
import com.jallanex.pedometer.app.kt.groupTabArray
import com.jallanex.pedometer.app.model.entity.GroupTitleInfo
import com.jallanex.pedometer.ui.adapter.TabPagerGroupAdapter

import kotlinx.android.synthetic.main.fragment_income_group_info.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class IncomeGroupInfoFragment : BaseFragment() {

    // Title info per group tab, filled in by the group_team_* events
    private val teamTitles: Array<GroupTitleInfo?> by lazy { arrayOfNulls<GroupTitleInfo>(groupTabArray.size) }

    private lateinit var tabIndicatorAdapter: YellowViewPagerIndicator
    private var commonNavigator: CommonNavigator? = null
    private var pagerAdapter: TabPagerGroupAdapter? = null

    companion object {
        fun newInstance(): IncomeGroupInfoFragment {
            return IncomeGroupInfoFragment()
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_income_group_info, container, false)
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initData(savedInstanceState: Bundle?) {
        mToolbarHelper?.setTitleText("团队成员")

        initIndicator()

        // Team A's totals are shown at once because tab 0 is the page visible first; team B's are
        // only stored until its tab is selected.
        registerEventThing(EVENT_GROUP_TEAM_A) {
            val teamInfo = it.map?.get("team") as? GroupTitleInfo
            teamInfo?.let {
                // Indexes 0 and 1 assume groupTabArray has at least two entries.
                teamTitles[0] = it
                initTitleGroupInfo(teamInfo)
            }
        }

        registerEventThing(EVENT_GROUP_TEAM_B) {
            val teamInfo = it.map?.get("team") as? GroupTitleInfo
            teamInfo?.let { teamTitles[1] = it }
        }

    }

    private fun initIndicator() {
        val fragmentAdapter = TabPagerGroupAdapter(childFragmentManager)
        // The pager and indicator share groupTabArray, so the tab count, the offscreen limit and
        // the size of teamTitles all follow its length.
        tabIndicatorAdapter = YellowViewPagerIndicator(groupTabArray, groupViewPager)
        groupViewPager.adapter = fragmentAdapter
        // Keeping every page within the offscreen limit keeps each tab's fragment alive instead of
        // rebuilding it on swipes.
        groupViewPager.offscreenPageLimit = groupTabArray.size
        this.pagerAdapter = fragmentAdapter

        val commonNavigator = CommonNavigator(context)
        commonNavigator.scrollPivotX = 0.8f
        commonNavigator.adapter = tabIndicatorAdapter
        commonNavigator.isAdjustMode = true
        groupIndicator.setNavigator(commonNavigator)
        this.commonNavigator = commonNavigator
        // Keeps the indicator's selected tab and scroll position in step with the pager.
        ViewPagerHelper.bind(groupIndicator, groupViewPager)
        groupViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // If a tab's event has not arrived yet, its slot is null and the header keeps the
                // numbers it last showed.
                initTitleGroupInfo(teamTitles[position])
            }

        })
    }

    /**
     * Writes the people count, today's money and total money as text into the three header views;
     * a null argument changes nothing.
     */
    private fun initTitleGroupInfo(teamInfo: GroupTitleInfo?) {
        teamInfo?.let {
            groupInfoNum.setBottomText(teamInfo.teamPeople.toString())
            groupInfoTodayMoney.setBottomText(teamInfo.teamTodayMoney.toString())
            groupInfoAllMoney.setBottomText(teamInfo.teamAllMoney.toString())
        }
    }

}

/*
 * Shows a ranking page with a tab strip bound to a ViewPager of rank pages, the user's nickname
 * and rounded avatar, an invite button that opens sharing, and a rank text driven by an event.
 * initData runs initIndicator, then initUserInfo, then wires the click and event listeners. Every
 * lookup goes through requireView, so the view from initView must exist first. The event
 * subscription registered with this fragment is removed in onDestroy through unregister(this).
 */
package com.jallanex.pedometer.ui.fragment.mine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jallanex.common.kt.registerEventSimple
import com.jallanex.common.kt.unregister
import com.jallanex.libcore.base.BaseFragment
import com.jallanex.libcore.view.indicator.YellowViewPagerIndicator
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.EVENT_USER_CURRENT_RANK
import com.jallanex.pedometer.app.kt.showShare
import com.jallanex.pedometer.ui.adapter.TabPagerRankAdapter

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MineStepRankingFragment : BaseFragment() {
    /**
     * These lateinit fields are assigned only in initIndicator, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pagerAdapter: TabPagerRankAdapter
    private lateinit var commonNavigator: CommonNavigator
    private lateinit var tabIndicatorAdapter: YellowViewPagerIndicator

    companion object {
        fun newInstance() = MineStepRankingFragment()
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_mine_step_ranking, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mToolbarHelper?.setTitleText("步数排行")
        initIndicator()

        initUserInfo()

        requireView().findViewById<TextView>(R.id.tvInvite).setOnClickListener {
            showShare()
        }

        registerEventSimple(this, EVENT_USER_CURRENT_RANK) {
            // Each EVENT_USER_CURRENT_RANK event overwrites the rank text, inserting the event's
            // info value as the rank number.
            requireView().findViewById<TextView>(R.id.tvRank).text = "昨日排行第${it.info}名"
        }
    }

    private fun initIndicator() {
        // The page adapter uses childFragmentManager, so the page fragments are nested in this
        // fragment, and its array also supplies the tab titles to the indicator below.
        pagerAdapter = TabPagerRankAdapter(childFragmentManager, "")
        requireView().findViewById<ViewPager>(R.id.rankViewPager).adapter = pagerAdapter

        commonNavigator = CommonNavigator(context)
        commonNavigator.scrollPivotX = 0.8f
        tabIndicatorAdapter = YellowViewPagerIndicator(
            pagerAdapter.array, requireView().findViewById(R.id.rankViewPager)
        )

        commonNavigator.adapter = tabIndicatorAdapter
        // Adjust mode lays the tabs out to fill the navigator width instead of letting them
        // scroll.
        commonNavigator.isAdjustMode = true
        // This keeps up to two pages on each side of the current one alive, so switching between
        // nearby tabs does not rebuild them.
        requireView().findViewById<ViewPager>(R.id.rankViewPager).offscreenPageLimit = 2
        requireView().findViewById<MagicIndicator>(R.id.rankIndicator).navigator = commonNavigator
        // Binding passes the pager's scroll and selection events to the indicator, so the tab
        // highlight follows swipes.
        ViewPagerHelper.bind(
            requireView().findViewById(R.id.rankIndicator),
            requireView().findViewById(R.id.rankViewPager)
        )
    }

    private fun initUserInfo() {
        val userInfo = MyApp.userInfoEntity
        requireView().findViewById<TextView>(R.id.nickName).text = userInfo.nickname
        requireView().findViewById<ImageView>(R.id.ivUser).apply {
            // Glide.with(view) ties the request to the view's lifecycle. The same default icon
            // serves as placeholder and as error image, so a missing or failed avatar still shows
            // it. The crossfade lasts 500 ms and the corner radius is 20 pixels.
            Glide.with(this)
                .load(MyApp.userInfoEntity.avatar)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .placeholder(R.mipmap.ic_user_default)
                .error(R.mipmap.ic_user_default)
                .transform(RoundedCorners(20))
                .into(this)
        }
    }

    override fun hasToolbar() = true

    override fun onDestroy() {
        super.onDestroy()
        // This drops the event listener registered in initData so it no longer fires after the
        // fragment is destroyed.
        unregister(this)
    }

}

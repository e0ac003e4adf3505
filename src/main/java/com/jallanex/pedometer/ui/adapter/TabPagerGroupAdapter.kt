/*
 * Pages group tabs from groupTabArray: position n creates a GroupTabFragment for the nth entry and
 * uses that entry as its title, so the page count and titles follow the array.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
 */
package com.jallanex.pedometer.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.jallanex.pedometer.app.kt.groupTabArray
import com.jallanex.pedometer.ui.fragment.income.GroupTabFragment

/**
 * group
 */
class TabPagerGroupAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){

    override fun getItem(position: Int): Fragment {
        return GroupTabFragment.newInstance(groupTabArray[position])
    }

    override fun getCount(): Int = groupTabArray.size

    override fun getPageTitle(position: Int): CharSequence = groupTabArray[position]
}

/*
 * Feeds a two-page rank pager from one label list: each position gets a new RankTabFragment built
 * from its label, and the same list gives the tab count and titles.
 */
package com.jallanex.pedometer.ui.adapter

import com.jallanex.pedometer.ui.fragment.mine.RankTabFragment

class TabPagerRankAdapter(fm: androidx.fragment.app.FragmentManager, val tag: String) :
        androidx.fragment.app.FragmentPagerAdapter(fm) {

    val array = arrayListOf("昨日排行", "今日排行")

    override fun getItem(position: Int): androidx.fragment.app.Fragment {
        return RankTabFragment.newInstance(array[position])
    }

    override fun getCount(): Int {
        return array.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return array[position]
    }

}

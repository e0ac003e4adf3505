/*
 * Lists the members of one team, page by page. getPageData asks GroupTabViewModel for the team
 * named by the fragment argument. The teamInfo observer passes each result to setTeam, which shows
 * the empty view, replaces the data or appends to it, depending on the page.
 */
package com.jallanex.pedometer.ui.fragment.income

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jallanex.libcore.base.BaseListFragment
import com.jallanex.libcore.kt.bundle
import com.jallanex.libcore.kt.string
import com.jallanex.pedometer.app.kt.showShare
import com.jallanex.pedometer.app.model.entity.TeamUser
import com.jallanex.pedometer.ui.adapter.GroupAdapter
import com.jallanex.pedometer.viewModel.income.GroupTabViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

class GroupTabFragment : BaseListFragment() {

    val viewModel: GroupTabViewModel by lazy { ViewModelProviders.of(this).get(GroupTabViewModel::class.java) }

    fun setTeam(team: List<TeamUser>) {
        // Page 1 is a fresh load: an empty result shows the empty view, whose action opens
        // sharing.
        if (page == 1) {
            if (team.isEmpty()) {
                loadingController.showEmpty()
            } else {
                loadingAdapter.replaceData(team)
            }
        } else {
            // Later pages append to the existing data and redraw the whole list.
            loadingAdapter.data.addAll(team)
            loadingAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        fun newInstance(team: String): GroupTabFragment {
            val fragment = GroupTabFragment()
            fragment.arguments = bundle(team)
            return fragment
        }
    }

    override fun onEmptyText(): String {
        return "还没有团队成员，去邀请？"
    }

    override fun onEmptyTodo() {
        showShare()
    }

    override fun getPageData() {
        viewModel.getTeam(arguments?.string())
        // getPageData runs for every page, so the observer is attached only once; a second
        // observer would call setTeam twice per result.
        if (!viewModel.teamInfo.hasObservers()) viewModel.teamInfo.observe(this, Observer<List<TeamUser>> { setTeam(it) })
    }

    override fun getAdapter(): BaseQuickAdapter<MultiItemEntity, BaseViewHolder> = GroupAdapter()

}

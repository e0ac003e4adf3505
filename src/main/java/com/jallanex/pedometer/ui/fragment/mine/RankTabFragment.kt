/*
 * Shows a paged list of rank entries for one time value. newInstance stores that value in the
 * arguments bundle, and it is read back both for the fetch request and for the adapter.
 * getPageData asks the view model for data and attaches the observer once. setRankResult replaces
 * the list on page 1 and appends to it on later pages.
 */
package com.jallanex.pedometer.ui.fragment.mine

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jallanex.libcore.base.BaseListFragment
import com.jallanex.libcore.kt.bundle
import com.jallanex.libcore.kt.string
import com.jallanex.pedometer.app.model.entity.RankEntity
import com.jallanex.pedometer.ui.adapter.RankAdapter
import com.jallanex.pedometer.viewModel.mine.RankTabViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

class RankTabFragment : BaseListFragment() {

    companion object {
        fun newInstance(time: String): RankTabFragment {
            return RankTabFragment().apply {
                arguments = bundle(time)
            }
        }
    }

    override fun getPageData() {
        // The full loading overlay appears only for the first page, not for load-more requests.
        if (page==1) {
            loadingController.showLoading()
        }
        viewModel.getRankStep(arguments.string())
        // The hasObservers check stops later page loads from adding another observer, which would
        // run setRankResult several times for one result.
        if (!viewModel.rankResult.hasObservers()) viewModel.rankResult.observe(this, Observer<List<RankEntity>> { t -> setRankResult(t) })
    }

    override fun getAdapter(): BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {
        return RankAdapter(arguments.string())
    }

    fun setRankResult(ranks: List<RankEntity>) {
        loadDataComplete()
        if (page == 1) {
            // An empty first page shows the empty state, while an empty later page simply adds
            // nothing.
            if (ranks.isEmpty()) {
                loadingController.showEmpty()
            } else {
                loadingAdapter.replaceData(ranks)
            }
        } else {
            loadingAdapter.data.addAll(ranks)
            // This rebinds every row, not only the appended ones.
            loadingAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The view model is created lazily on first use in getPageData and is scoped to this fragment.
     */
    val viewModel: RankTabViewModel by lazy {
        ViewModelProviders.of(this).get(RankTabViewModel::class.java)
    }
}

package com.jallanex.libcore.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jallanex.libcore.R
import com.jallanex.libcore.view.loading.LoadingInterface
import com.jallanex.libcore.view.loading.LoadingView
import com.jallanex.libcore.view.xrecyclerview.XRecyclerView

/**
 * A page with a list (recyclerView) under a LoadingView (loadingView). Page 1 loads when the view
 * exists and on a pull; when needLoadMore(), scrolling to the end loads page + 1. Row 0 is the
 * refresh header, so adapter position p is data[p - 1].
 */
abstract class BaseListFragment : BaseFragment() {

    /** The page being loaded, 1 for the first. */
    var page = 1

    lateinit var loadingController: LoadingInterface

    val loadingAdapter: BaseQuickAdapter<MultiItemEntity, BaseViewHolder> by lazy {
        getAdapter().also { it.registerAdapterDataObserver(dataObserver) }
    }

    private var recyclerView: XRecyclerView? = null
    private var loadingMore = false

    abstract fun getAdapter(): BaseQuickAdapter<MultiItemEntity, BaseViewHolder>

    /** Loads page `page`. */
    abstract fun getPageData()

    open fun getLayoutId(): Int = R.layout.lib_fragment_list

    open fun onEmptyText(): String = "暂无数据"

    /** Called when the empty state is tapped. */
    open fun onEmptyTodo() {
    }

    open fun needLoadMore(): Boolean = false

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun initData(savedInstanceState: Bundle?) {
        val loading = requireView().findViewById<LoadingView>(R.id.loadingView)
        loading.setup(onEmptyText(), { onEmptyTodo() }) { refresh() }
        // An empty result also ends a running refresh or load-more.
        loadingController = object : LoadingInterface by loading {
            override fun showEmpty() {
                endLoading()
                loading.showEmpty()
            }
        }
        val list = requireView().findViewById<XRecyclerView>(R.id.recyclerView)
        list.adapter = loadingAdapter
        list.setLoadingListener { refresh() }
        list.setOnScrollCallback { state, isLastItem ->
            if (state == RecyclerView.SCROLL_STATE_IDLE && isLastItem) loadMore()
        }
        recyclerView = list
        refresh()
    }

    override fun onDestroyView() {
        // The adapter outlives the view; detaching it releases the old list.
        recyclerView?.adapter = null
        super.onDestroyView()
        recyclerView = null
    }

    /** Ends the loading of the page that has arrived: the list shows, or the empty state. */
    fun loadDataComplete() {
        if (loadingAdapter.data.isNotEmpty()) {
            endLoading()
            loadingController.dismissLoading()
        } else {
            loadingController.showEmpty()
        }
    }

    private fun refresh() {
        loadingMore = false
        page = 1
        getPageData()
    }

    private fun loadMore() {
        if (!needLoadMore() || loadingMore || recyclerView?.isRefreshing != false || loadingAdapter.data.isEmpty()) return
        loadingMore = true
        page++
        getPageData()
    }

    private fun endLoading() {
        loadingMore = false
        recyclerView?.refreshComplete()
    }

    /** Rows arriving end a running refresh and uncover the list. */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = onDataChanged()

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onDataChanged()

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onDataChanged()

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onDataChanged()
    }

    private fun onDataChanged() {
        if (loadingAdapter.data.isEmpty()) return
        endLoading()
        loadingController.dismissLoading()
    }
}

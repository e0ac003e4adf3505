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
 * A page with a list (XRecyclerView, id recyclerView) and a loading view over it (LoadingView, id
 * loadingView), by default the layout lib_fragment_list.
 *
 * The page loads page 1 through getPageData when its view exists; pulling the list down loads
 * page 1 again; when needLoadMore(), scrolling to the end loads page + 1. The subclass shows its
 * data through loadingAdapter and loadingController and calls loadDataComplete when a page has
 * arrived. The list's first row is the refresh header, so adapter position p is data[p - 1].
 */
abstract class BaseListFragment : BaseFragment() {

    /** The page being loaded, 1 for the first. */
    var page = 1

    /** The loading view of the layout. */
    lateinit var loadingController: LoadingInterface

    /** The adapter from getAdapter(), shown in the list. */
    val loadingAdapter: BaseQuickAdapter<MultiItemEntity, BaseViewHolder> by lazy {
        getAdapter().also { it.registerAdapterDataObserver(dataObserver) }
    }

    private var recyclerView: XRecyclerView? = null
    private var loadingView: LoadingView? = null
    private var loadingMore = false

    abstract fun getAdapter(): BaseQuickAdapter<MultiItemEntity, BaseViewHolder>

    /** Loads page `page`. */
    abstract fun getPageData()

    open fun getLayoutId(): Int = R.layout.lib_fragment_list

    /** The text of the empty state. */
    open fun onEmptyText(): String = "暂无数据"

    /** Called when the empty state is tapped. */
    open fun onEmptyTodo() {
    }

    /**
     * Whether reaching the end of the list loads the next page. Off by default: the server's
     * lists have no paging, so a next page would repeat the first.
     */
    open fun needLoadMore(): Boolean = false

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun initData(savedInstanceState: Bundle?) {
        val view = requireView()
        val loading = view.findViewById<LoadingView>(R.id.loadingView)
        loading.setEmptyText(onEmptyText())
        loading.setOnEmptyClickListener { onEmptyTodo() }
        loading.setOnRetryClickListener { refresh() }
        loading.setOnStateChangeListener { state ->
            // A shown result ends a running refresh or load-more, also when no data came.
            if (state != LoadingView.STATE_LOADING) endLoading()
        }
        loadingView = loading
        loadingController = loading

        val list = view.findViewById<XRecyclerView>(R.id.recyclerView)
        list.adapter = loadingAdapter
        list.setLoadingListener { refresh() }
        list.setOnScrollCallback { state, isLastItem ->
            if (state == RecyclerView.SCROLL_STATE_IDLE && isLastItem) loadMore()
        }
        recyclerView = list

        page = 1
        getPageData()
    }

    override fun onDestroyView() {
        // Detaches the adapter, which outlives the view, from the old list.
        recyclerView?.adapter = null
        super.onDestroyView()
        recyclerView = null
        loadingView = null
        loadingMore = false
    }

    /**
     * Ends the refresh or load-more of the page that has arrived. The loading view goes when the
     * list has data, otherwise it shows the empty state.
     */
    fun loadDataComplete() {
        endLoading()
        if (loadingAdapter.data.isNotEmpty()) {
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
        val list = recyclerView ?: return
        if (!needLoadMore() || loadingMore || list.isRefreshing || loadingAdapter.data.isEmpty()) return
        loadingMore = true
        page++
        getPageData()
    }

    private fun endLoading() {
        loadingMore = false
        recyclerView?.refreshComplete()
    }

    /**
     * Rows arriving end a running refresh and uncover the list.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = onDataChanged()

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onDataChanged()

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onDataChanged()

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onDataChanged()
    }

    private fun onDataChanged() {
        if (loadingAdapter.data.isEmpty()) return
        endLoading()
        val loading = loadingView ?: return
        if (loading.state == LoadingView.STATE_EMPTY || loading.state == LoadingView.STATE_LOADING) {
            loading.dismissLoading()
        }
    }
}

/*
 * Lists the user's friends in pages, with a search box and, in give mode, a confirmation dialog
 * for each row. getPageData sets up the toolbar, asks the view model for friends and observes
 * friendResult once. Each emission goes to setList, which replaces the rows for page 1 and appends
 * them for later pages. A text watcher filters the adapter's current rows and applies the change
 * through DiffUtil.
 */
package com.jallanex.pedometer.ui.fragment.step

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil

import com.afollestad.materialdialogs.MaterialDialog
import com.jallanex.libcore.base.BaseListFragment
import com.jallanex.libcore.kt.bundle
import com.jallanex.libcore.kt.string
import com.jallanex.libcore.view.compose.VerticalTwoTextView
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.kt.showShare
import com.jallanex.pedometer.app.kt.todayCountEntity
import com.jallanex.pedometer.app.model.entity.MyFriend
import com.jallanex.pedometer.ui.adapter.MyFriendAdapter
import com.jallanex.pedometer.ui.diff.FriendDiffCallBack
import com.jallanex.pedometer.ui.view.SeekBarWithNumber
import com.jallanex.pedometer.viewModel.step.StepMyFriendViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 描述：我的好友
 */
class StepMyFriendFragment : BaseListFragment() {

    /**
     * newInstance stores the type with the bundle helper, and getPageData compares
     * arguments?.string with TYPE_GIVE. Only that value turns on the give-steps click handler.
     */
    companion object {
        const val TYPE_GIVE = "type_give"
        fun newInstance(type: String = "") =
            StepMyFriendFragment().apply {
                arguments = bundle(type)
            }
    }

    val viewModel: StepMyFriendViewModel by lazy {
        ViewModelProviders.of(this).get(StepMyFriendViewModel::class.java)
    }

    /**
     * Calls loadDataComplete before branching. An empty first page shows the empty state instead
     * of rows. Later pages append and redraw the whole list, so an empty later page leaves the
     * existing rows unchanged.
     */
    private fun setList(list: List<MyFriend>) {
        loadDataComplete()
        if (page == 1) {
            if (list.isEmpty()) {
                loadingController.showEmpty()
            } else {
                loadingAdapter.replaceData(list)
            }
        } else {
            loadingAdapter.data.addAll(list)
            loadingAdapter.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_step_my_friend

    override fun onEmptyText() = "还没有好友，去邀请？"

    override fun onEmptyTodo() {
        showShare()
    }

    override fun getAdapter(): BaseQuickAdapter<MultiItemEntity, BaseViewHolder> = MyFriendAdapter()

    override fun hasToolbar() = true

    override fun getPageData() {
        // Only the first page covers the list with the loading state, so rows already shown stay
        // visible while further pages load.
        if (page == 1) {
            loadingController.showLoading()
        }
        mToolbarHelper?.apply {
            setTitleText("我的好友")
            setRightText("邀请好友")
            rightClick { showShare() }
        }
        viewModel.getFriends()
        // getPageData runs for every page. The hasObservers check stops each call from adding
        // another observer, which would otherwise call setList several times for a single
        // emission.
        if (!viewModel.friendResult.hasObservers()) viewModel.friendResult.observe(this,
            Observer<List<MyFriend>> { list -> setList(list) })

        if (arguments?.string == TYPE_GIVE) {
            loadingAdapter.setOnItemClickListener { adapter, _, position ->
                val myFriend = adapter.data[position - 1] as? MyFriend
                MaterialDialog.Builder(requireActivity())
                    .title("赠送步数")
                    .content("确定赠送${myFriend?.nickname ?: ""}步数?")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        myFriend?.let {
                            // Steps are given only when the positive button is pressed and only
                            // when the row cast to MyFriend. The id is passed as a string.
                            viewModel.giveSteps(it.id.toString())
                        }
                    }
                    .build()
                    .show()
            }
        }
        val searchView = requireView().findViewById<View>(R.id.searchLayout)
        val etSearch = searchView.findViewById<EditText>(R.id.etSearch)
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Filtering works on the rows currently in the adapter, not on the full list.
                // Typing "n" keeps only names that contain n, and typing "nn" then narrows that
                // result further. Matching is a case-sensitive substring test on letterName or
                // nickname. Clearing the box restores the last full list held by friendResult.
                val list = loadingAdapter.data as List<MyFriend>
                val data = ArrayList<MyFriend>()
                if (s?.isEmpty() == true) {
                    viewModel.friendResult.value?.let { data.addAll(it) }
                } else {
                    list.forEach {
                        if (it.letterName.contains(s.toString()) || it.nickname.contains(s.toString())) {
                            data.add(it)
                        }
                    }
                }
                // The diff is computed from the old rows to the new ones before replaceData swaps
                // them. It is then dispatched, and passing true lets moved rows animate.
                val diffResult =
                    DiffUtil.calculateDiff(FriendDiffCallBack(list, data), true)
                loadingAdapter.replaceData(data)
                diffResult.dispatchUpdatesTo(loadingAdapter)
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }
        }
        etSearch.addTextChangedListener(textWatcher)
    }

    private fun showGiveDialog(toId: String) {
        val seekLayout =
            LayoutInflater.from(mContext).inflate(R.layout.dialog_seekbar, null, false)
        val todayCountEntity = todayCountEntity()
        val currentTotalSteps = todayCountEntity.count

        // The slider value is treated as a percentage of today's step count. With 8000 steps and a
        // value of 25, the bottom text shows 8000 * 25 / 100 = 2000.
        seekLayout.findViewById<SeekBarWithNumber>(R.id.sbn).setRangeSliderListener {
            seekLayout.findViewById<VerticalTwoTextView>(R.id.tvCurrentGiveStep)
                .setBottomText((currentTotalSteps * it / 100).toString())
        }
        val dialog =
            MaterialDialog.Builder(mContext)
                .customView(seekLayout, false)
                .negativeText("取消")
                .positiveText("确定")
                .onPositive { dialog, which ->


                }
                .build()
        dialog.show()
    }

}

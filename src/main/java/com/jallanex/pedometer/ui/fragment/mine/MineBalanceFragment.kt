/*
 * Shows the balance detail page: the current money from MyApp.jkbEntity, buttons to share and to
 * go to cash-out, a line with total earnings, and a list of wallet entries. The base list fragment
 * calls getPageData. That method sets up the header, asks MineBalanceViewModel for data and
 * observes its moneyResult. Each result goes to setMoneyDesc, which ends the loading state,
 * rebuilds the earnings line and then replaces or extends the list according to page.
 */
package com.jallanex.pedometer.ui.fragment.mine

import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jallanex.libcore.base.BaseListFragment
import com.jallanex.libcore.kt.pieceBuild
import com.jallanex.libcore.kt.socialShare
import com.jallanex.libcore.view.compose.BabushkaText
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.model.entity.MoneyResult
import com.jallanex.pedometer.ui.adapter.MoneyBalanceAdapter
import com.jallanex.pedometer.viewModel.mine.MineBalanceViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class MineBalanceFragment : BaseListFragment() {

    /**
     * Created on first use and scoped to this fragment, so every getPageData call reuses the same
     * view model and the same moneyResult LiveData.
     */
    val viewModel by lazy {
        ViewModelProviders.of(this)[MineBalanceViewModel::class.java]
    }


    override fun hasToolbar(): Boolean {
        return true

    }

    override fun getAdapter(): BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {
        return MoneyBalanceAdapter()
    }


    override fun needLoadMore(): Boolean {
        return false
    }



    override fun getPageData() {

        mToolbarHelper?.apply {
            setTitleText("余额明细")

        }


        // The balance comes from the app-wide entity, not from moneyResult, so it shows whatever
        // MyApp holds when the page loads.
        requireView().findViewById<TextView>(R.id.tvMoney).text = MyApp.jkbEntity.money.toString()

        requireView().findViewById<TextView>(R.id.tvShareWeChat).setOnClickListener {
            activity?.socialShare(4) {

            }
        }

        requireView().findViewById<TextView>(R.id.tvToCash).setOnClickListener {
            start(AtOnceCashFragment.newInstance())
        }

        // Only the first page shows the full loading state; later pages keep the current list on
        // screen while they load.
        if (page == 1) {
            loadingController.showLoading()
        }


        viewModel.getMoneyDesc()
        // getPageData can run more than once, so an observer is attached only when none is
        // registered. Without this guard each call would add another observer, and setMoneyDesc
        // would run once per observer for every result.
        if (!viewModel.moneyResult.hasObservers()) viewModel.moneyResult.observe(this@MineBalanceFragment, Observer {
            setMoneyDesc(it)
        })
    }

    fun setMoneyDesc(moneyResult: MoneyResult) {

        // Called first so the loading state ends even when the result has no wallets.
        loadDataComplete()

        val babushBottom = requireView().findViewById<BabushkaText>(R.id.babushBottom)

        // The earnings line is rebuilt for each result, so it must be cleared first, or the three
        // pieces would pile up on every update. For example, cntMoney "12.5" gives gray "累计收益",
        // red "12.5", then gray "，炫耀一下".
        babushBottom.reset()
        babushBottom.addPiece(
            pieceBuild("累计收益", Color.GRAY, 1f)
        )

        babushBottom.addPiece(
            pieceBuild(moneyResult.cntMoney, Color.RED, 1f)
        )

        babushBottom.addPiece(
            pieceBuild("，炫耀一下", Color.GRAY, 1f)
        )

        // On page 1 the list is replaced whole, or the empty view is shown if there are no
        // wallets. On later pages the wallets are appended to the adapter data and the whole list
        // is redrawn.
        if (page == 1) {

            if (moneyResult.wallets.isEmpty()) {
                loadingController.showEmpty()

            } else {

                loadingAdapter.replaceData(moneyResult.wallets)
            }


        } else {

            loadingAdapter.data.addAll(moneyResult.wallets)
            loadingAdapter.notifyDataSetChanged()
        }


    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_balance
    }


    private fun showWx() {

        val APP_ID = "YOUR_WECHAT_APP_ID"

        val iwxapi = WXAPIFactory.createWXAPI(mContext, APP_ID, false)
        if (iwxapi.isWXAppInstalled) {
            val componentName = ComponentName(
                "com.tencent.mm",
                "com.tencent.mm.ui.LauncherUI"
            )
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.component = componentName
            startActivity(intent)
        }
    }


    companion object {
        fun newInstance(): MineBalanceFragment {
            return MineBalanceFragment()
        }
    }
}

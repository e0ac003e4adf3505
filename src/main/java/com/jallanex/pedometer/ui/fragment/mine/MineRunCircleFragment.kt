/*
 * Shows the running-circle screen: it inflates fragment_mine_run_circle, asks for the base toolbar
 * and sets its title, with no data loading or listeners.
 */
package com.jallanex.pedometer.ui.fragment.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jallanex.libcore.base.BaseFragment
import com.jallanex.pedometer.R

class MineRunCircleFragment : BaseFragment() {
    companion object {
        fun newInstance(): MineRunCircleFragment {
            return MineRunCircleFragment()
        }
    }

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_mine_run_circle, container, false)
    }

    override fun hasToolbar() = true

    override fun initData(savedInstanceState: Bundle?) {
        // The ?. call skips setting the title when the toolbar helper is null.
        mToolbarHelper?.setTitleText("跑团圈子")
    }
}

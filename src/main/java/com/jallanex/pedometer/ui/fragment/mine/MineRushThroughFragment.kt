/*
 * Builds a toolbar page that turns each entry of rushList into a row inflated from
 * item_mine_day_rush, fills in its name, step target, award and progress text, and appends the row
 * to the rushLayout container. Rows are built in initData, which calls requireView for every
 * entry, so the view returned by initView must already exist. The progress text always shows zero
 * completed out of the entry's total.
 */
package com.jallanex.pedometer.ui.fragment.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jallanex.common.kt.format
import com.jallanex.libcore.base.BaseFragment
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.kt.rushList

class MineRushThroughFragment : BaseFragment() {
    companion object {
        fun newInstance() = MineRushThroughFragment()
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_mine_rush_through, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mToolbarHelper?.setTitleText("步步闯关")
        rushList.forEach {
            val child =
                LayoutInflater.from(context).inflate(R.layout.item_mine_day_rush, null)
            child.findViewById<TextView>(R.id.tvRushName).text = it.name
            child.findViewById<TextView>(R.id.tvRushTarget).text =
                child.context?.run {
                    format(
                        R.string.mine_rush_target,
                        it.step.toString()
                    )
                }
            child.findViewById<TextView>(R.id.tvRushAward).text = it.award
            child.findViewById<TextView>(R.id.tvRushProgress).text =
                child.context?.run {
                    format(
                        R.string.mine_rush_progress,
                        0.toString(),
                        it.total.toString()
                    )
                }
            child.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // This margin is in raw pixels, not dp, so the visible gap changes with screen
                // density.
                bottomMargin = 8
            }
            requireView().findViewById<LinearLayout>(R.id.rushLayout).addView(child)
        }
    }

    override fun hasToolbar() = true

}

/*
 * Shows step counter records: each CountEntity row puts its date and hour on two lines and fills
 * in its count, day count, system count, clear count and zero count. The views are reached through
 * synthetic accessors for item_day_step_test.
 */
package com.jallanex.pedometer.ui.adapter

import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.step.dao.CountEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.item_day_step_test.view.*

/**
 * step item
 */
class StepTestItemAdapter(data:MutableList<CountEntity>): BaseQuickAdapter<CountEntity, BaseViewHolder>(R.layout.item_day_step_test,data) {
    override fun convert(helper: BaseViewHolder, item: CountEntity) {
        helper.itemView.let {
            it.tvDate.text = "${item.date}\n${item.hour}"
            // A text size of 8 (scaled pixels) is set again on every bind.
            it.tvDate.textSize = 8f
            it.tvCount.text = item.count.toString()
            it.tvDayCount.text = item.dayCount.toString()
            it.tvSystemCount.text = item.systemCount.toString()
            it.tvClearCount.text = item.clearCount.toString()
            it.tvZeroCount.text = item.zeroCount.toString()
        }
    }
}

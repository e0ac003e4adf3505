/*
 * Binds team-member rows into the item_income_group layout: each item whose runtime type is
 * TeamUser fills in its nickname, today's and total commission text, and a level label, and items
 * of any other type return without binding.
 */
package com.jallanex.pedometer.ui.adapter

import android.widget.TextView
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.model.entity.TeamUser
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * group
 */
class GroupAdapter : BaseQuickAdapter<MultiItemEntity, BaseViewHolder>(R.layout.item_income_group) {

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        helper.itemView.let { itemView->
            val data = item as? TeamUser ?: return@let
            itemView.findViewById<TextView>(R.id.tvName).text = data.nickname
            itemView.findViewById<TextView>(R.id.tvTodayIncome).text = data.todaycomm
            itemView.findViewById<TextView>(R.id.tvTotalIncome).text = data.allcomm
            // The level is prefixed with V, so level 3 reads V3.
            itemView.findViewById<TextView>(R.id.tvLevel).text = "V"+data.level
        }
    }

}

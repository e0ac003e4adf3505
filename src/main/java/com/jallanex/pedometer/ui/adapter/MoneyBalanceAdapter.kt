/*
 * Binds balance-history rows: each MoneyDesc item shows a signed, coloured amount, with its
 * description above its add time in a VerticalTwoTextView. Items of any other type return without
 * binding.
 */
package com.jallanex.pedometer.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jallanex.libcore.view.compose.VerticalTwoTextView
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.model.entity.MoneyDesc
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 余额
 */
class MoneyBalanceAdapter : BaseQuickAdapter<MultiItemEntity, BaseViewHolder>(R.layout.item_mine_blance) {
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        val data = item as? MoneyDesc ?: return
        helper.itemView.let { itemView ->
            if (data.price.toString().contains("-")) {
                itemView.findViewById<TextView>(R.id.tvMoney).text = "${data.price}"
                itemView.findViewById<TextView>(R.id.tvMoney).setTextColor(ContextCompat.getColor(itemView.findViewById<TextView>(R.id.tvMoney).context, R.color.red_color))
            } else {
                itemView.findViewById<TextView>(R.id.tvMoney).text = "+${data.price}"
                itemView.findViewById<TextView>(R.id.tvMoney).setTextColor(ContextCompat.getColor(itemView.findViewById<TextView>(R.id.tvMoney).context, R.color.Grey900))
            }
            // The description goes on the top line and addtime on the bottom line.
            itemView.findViewById<VerticalTwoTextView>(R.id.verticalTwoTextView).setTopText(data.description)
            itemView.findViewById<VerticalTwoTextView>(R.id.verticalTwoTextView).setBottomText(data.addtime)


        }
    }
}

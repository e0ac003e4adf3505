/*
 * Binds step-ranking rows from RankEntity items. Each row shows a row number, a step label picked
 * from the constructor's time string, the step count, a rounded avatar and the nickname. Items of
 * any other type return without binding.
 */
package com.jallanex.pedometer.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.model.entity.RankEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 排名
 */
class RankAdapter(private var time: String) : BaseQuickAdapter<MultiItemEntity, BaseViewHolder>(R.layout.item_mine_ranking) {


    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        val data = item as? RankEntity ?: return
        helper.itemView.let { itemView ->
            itemView.findViewById<TextView>(R.id.tvLine).text = helper.adapterPosition.toString()
            // If time contains 昨日, the yesterday-steps label is used; otherwise the current-steps
            // label is used. Because time is set once per adapter, every row gets the same label.
            itemView.findViewById<TextView>(R.id.tvRankLabel).text = if (time.contains("昨日"))"昨日脚步" else "当前脚步"
            itemView.findViewById<TextView>(R.id.tvRankNum).text = data.steps.toString()
            val avatarIv = itemView.findViewById<ImageView>(R.id.ivRank)
            // A 60-pixel corner radius, against 20 in the other avatar lists here.
            val radius = 60
            Glide.with(avatarIv)
                    .load(data.avatar)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .placeholder(R.mipmap.ic_user_default)
                    .error(R.mipmap.ic_user_default)
                    .transform(RoundedCorners(radius))
                    .into(avatarIv)
            itemView.findViewById<TextView>(R.id.tvName).text = data.nickname
        }
    }

}

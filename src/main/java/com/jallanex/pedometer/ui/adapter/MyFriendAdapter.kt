/*
 * Binds friend rows: each MyFriend item sets its nickname and loads its avatar into the
 * item_my_friend layout. Items of any other type return without binding.
 */
package com.jallanex.pedometer.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.model.entity.MyFriend
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * friend
 */
class MyFriendAdapter : BaseQuickAdapter<MultiItemEntity, BaseViewHolder>(R.layout.item_my_friend) {

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        val data = item as? MyFriend ?: return
        helper.itemView.let { itemView ->
            itemView.findViewById<TextView>(R.id.tvName).text = data.nickname
            val avatarIv = itemView.findViewById<ImageView>(R.id.ivFriend)
            // Glide.with on the view ties the request to that view's host lifecycle. The avatar
            // cross-fades in over 500 ms, uses the default user icon as both placeholder and error
            // image, and has its corners rounded with a 20-pixel radius.
            Glide.with(avatarIv)
                    .load(data.avatar)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .placeholder(R.mipmap.ic_user_default)
                    .error(R.mipmap.ic_user_default)
                    .transform(RoundedCorners(20))
                    .into(avatarIv)
        }
    }
}

/*
 * Fills one chat row from a ChatEntity, choosing between two sets of view IDs by its type. Type 1
 * uses the sent-side views, loads the entity's avatar and shows a read status. Any other type uses
 * the received-side views and loads customerAvatar. The row must come from the matching layout,
 * which MessageAdapter inflates from the same type value.
 */
package com.jallanex.pedometer.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jallanex.common.kt.timeMillisFormat
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.model.entity.ChatEntity

class MessageHolder(val item: View) : RecyclerView.ViewHolder(item) {


    fun initItem(chatEntity: ChatEntity) {
        if (chatEntity.type == 1){
            item.findViewById<TextView>(R.id.tvSendMessage).text = chatEntity.content
            item.findViewById<TextView>(R.id.tvSendTime).text = chatEntity.dataTime.timeMillisFormat()
            val avatarIv = item.findViewById<ImageView>(R.id.ivSendAvatar)
            // Glide fades the avatar in over 500 ms, shows the default user icon while loading and
            // on error, and rounds the corners with a 20-pixel radius.
            Glide.with(avatarIv)
                    .load(chatEntity.avatar)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .placeholder(R.mipmap.ic_user_default)
                    .error(R.mipmap.ic_user_default)
                    .transform(RoundedCorners(20))
                    .into(avatarIv)
            // A readed value of 0 shows the unread label and 1 shows the read label. Any other
            // value clears the status text, so a reused row never keeps an earlier message's
            // label.
            when(chatEntity.readed){
                0->item.findViewById<TextView>(R.id.tvStatus).text = "未查看"
                1->item.findViewById<TextView>(R.id.tvStatus).text = "已阅"
                else->item.findViewById<TextView>(R.id.tvStatus).text = ""
            }
        }else{
            item.findViewById<TextView>(R.id.tvMessage).text = chatEntity.content
            item.findViewById<TextView>(R.id.tvTime).text = chatEntity.dataTime.timeMillisFormat()
            val avatarIv = item.findViewById<ImageView>(R.id.ivAvatar)
            Glide.with(avatarIv)
                    .load(chatEntity.customerAvatar)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .placeholder(R.mipmap.ic_user_default)
                    .error(R.mipmap.ic_user_default)
                    .transform(RoundedCorners(20))
                    .into(avatarIv)
        }
    }

}

/*
 * Holds chat messages in a private list and picks a layout for each one: view type 1 inflates the
 * sent-message layout and any other type the received one. Binding goes to MessageHolder.initItem,
 * which checks the same type field, so the layout and the view IDs it looks up stay matched.
 */
package com.jallanex.pedometer.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.model.entity.ChatEntity

/**
 * 聊天窗
 */
class MessageAdapter(val context: Context): RecyclerView.Adapter<MessageHolder>() {


    private val data = mutableListOf<ChatEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val item = if (viewType == 1) {
            LayoutInflater.from(context).inflate(R.layout.item_chat_message_send, parent, false)
        }else{
            LayoutInflater.from(context).inflate(R.layout.item_chat_message_received, parent, false)

        }
        return MessageHolder(item)


    }

    /**
     * The view type is the entity's own type field, so its values must agree with the check in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return data[position].type
    }


    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
            holder.initItem(data[position])
    }

    fun addMessage(entity: ChatEntity){
        data.add(entity)
        // The new message is appended at index size - 1, so a fourth message is inserted at
        // position 3.
        notifyItemInserted(data.size - 1)
    }
    fun addMessage(list: List<ChatEntity>){
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Clearing and refilling replaces the whole history, and notifyDataSetChanged redraws every
     * row.
     */
    fun replaceMessage(list: List<ChatEntity>){
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

}

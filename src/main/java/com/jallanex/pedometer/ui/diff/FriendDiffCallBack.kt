/*
 * Tells DiffUtil how two MyFriend lists differ, judging identity by runtime class and content by
 * equals.
 */
package com.jallanex.pedometer.ui.diff

import androidx.recyclerview.widget.DiffUtil

import com.jallanex.pedometer.app.model.entity.MyFriend

class FriendDiffCallBack(private val old: List<MyFriend>, private val new: List<MyFriend>) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Compares only runtime classes, so any two plain MyFriend entries count as the same item,
        // and DiffUtil then decides through areContentsTheSame.
        return old[oldItemPosition].javaClass == new[newItemPosition].javaClass
    }

    override fun getOldListSize(): Int {
        return old.size
    }

    override fun getNewListSize(): Int {
        return new.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = old[oldItemPosition]
        val newItem = new[newItemPosition]
        return oldItem == newItem
    }
}

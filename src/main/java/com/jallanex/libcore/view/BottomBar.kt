/*
 * Keeps the selected index and one listener; each added tab gets a click handler bound to its
 * child index, and onTabClick moves the selected flags and reports the change.
 */
package com.jallanex.libcore.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of BottomBarTabs of equal width. The first starts selected; tapping another selects it
 * unless the listener's onTabSelected answers false.
 */
class BottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var listener: OnTabSelectedListener? = null
    private var currentPosition = 0

    fun addItem(tab: BottomBarTab): BottomBar {
        // Each tab's index is the child count before it is added, so the third tab gets 2.
        val position = childCount
        tab.setOnClickListener { onTabClick(position) }
        tab.isSelected = position == currentPosition
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        return this
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        this.listener = listener
    }

    private fun onTabClick(position: Int) {
        val prePosition = currentPosition
        if (position == prePosition) {
            listener?.onTabReselected(position)
            return
        }
        // A listener answering false cancels the switch; with no listener the switch goes ahead.
        if (listener?.onTabSelected(position, prePosition) == false) return
        currentPosition = position
        getChildAt(prePosition).isSelected = false
        getChildAt(position).isSelected = true
        // onTabUnselected runs after the new tab already shows as selected.
        listener?.onTabUnselected(prePosition)
    }

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int): Boolean

        fun onTabUnselected(position: Int)

        fun onTabReselected(position: Int)
    }
}

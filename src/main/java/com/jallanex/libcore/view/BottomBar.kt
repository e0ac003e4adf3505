package com.jallanex.libcore.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A horizontal row of [BottomBarTab]s sharing the width equally. The first tab starts selected;
 * tapping another tab selects it and reports the change to the listener.
 */
class BottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val tabs = arrayListOf<BottomBarTab>()
    private var listener: OnTabSelectedListener? = null
    private var currentPosition = 0

    init {
        orientation = HORIZONTAL
    }

    fun addItem(tab: BottomBarTab): BottomBar {
        val position = tabs.size
        tab.setOnClickListener { onTabClick(position) }
        tab.isSelected = position == currentPosition
        tabs.add(tab)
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
        // A listener answering false refuses the switch, so the previous tab stays selected.
        if (listener?.onTabSelected(position, prePosition) == false) return
        currentPosition = position
        tabs[prePosition].isSelected = false
        tabs[position].isSelected = true
        listener?.onTabUnselected(prePosition)
    }

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int): Boolean

        fun onTabUnselected(position: Int)

        fun onTabReselected(position: Int)
    }
}

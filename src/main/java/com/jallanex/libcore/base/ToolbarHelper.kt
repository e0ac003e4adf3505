package com.jallanex.libcore.base

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallanex.libcore.R

/** A page's toolbar (lib_toolbar): back icon, left text, title, right text; the side texts show once set. */
class ToolbarHelper(inflater: LayoutInflater, parent: ViewGroup) {

    val toolbarView: View = inflater.inflate(R.layout.lib_toolbar, parent, false)

    private val leftText: TextView = toolbarView.findViewById(R.id.lib_toolbar_left)
    private val titleText: TextView = toolbarView.findViewById(R.id.lib_toolbar_title)
    private val rightText: TextView = toolbarView.findViewById(R.id.lib_toolbar_right)

    init {
        // Pages draw under the transparent status bar, so the toolbar starts below it.
        @SuppressLint("InternalInsetResource", "DiscouragedApi")
        val id = toolbarView.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id != 0) toolbarView.setPadding(0, toolbarView.resources.getDimensionPixelSize(id), 0, 0)
    }

    fun setTitleText(title: String) {
        titleText.text = title
    }

    fun setLeftText(text: String) {
        leftText.text = text
        leftText.visibility = View.VISIBLE
    }

    fun getLeftView(): View? = leftText

    fun setRightText(text: String) {
        rightText.text = text
        rightText.visibility = View.VISIBLE
    }

    fun rightClick(block: () -> Unit) = rightText.setOnClickListener { block() }

    /** Shows the back icon, calling onBack when tapped, or hides it. */
    fun setBackIcon(show: Boolean, onBack: () -> Unit) {
        val backIcon = toolbarView.findViewById<View>(R.id.lib_toolbar_back)
        backIcon.visibility = if (show) View.VISIBLE else View.GONE
        backIcon.setOnClickListener { onBack() }
    }
}

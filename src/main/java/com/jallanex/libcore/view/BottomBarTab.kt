package com.jallanex.libcore.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/** A tab of BottomBar: a selector icon above a title that turns orange when selected. */
class BottomBarTab(context: Context, @DrawableRes icon: Int, title: String) : LinearLayout(context) {

    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val density = resources.displayMetrics.density
        setPadding(0, (4 * density).toInt(), 0, (4 * density).toInt())
        val iconSize = (24 * density).toInt()
        addView(ImageView(context).apply { setImageResource(icon) }, LayoutParams(iconSize, iconSize))
        titleView.text = title
        titleView.textSize = 12f
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        isSelected = false
    }

    override fun setSelected(selected: Boolean) {
        // Passed on to the icon, whose selector shows the selected image.
        super.setSelected(selected)
        titleView.setTextColor(Color.parseColor(if (selected) "#FF9800" else "#8A8A8A"))
    }
}

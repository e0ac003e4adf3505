package com.jallanex.libcore.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * One tab of [BottomBar]: an icon above a title. The icon is a state selector; the selected state
 * reaches it through the layout, and the title switches colour with it.
 */
class BottomBarTab(context: Context, @DrawableRes icon: Int, title: String) : LinearLayout(context) {

    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val density = resources.displayMetrics.density
        val padding = (4 * density).toInt()
        setPadding(0, padding, 0, padding)
        val iconSize = (24 * density).toInt()
        addView(ImageView(context).apply { setImageResource(icon) }, LayoutParams(iconSize, iconSize))
        titleView.text = title
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        titleView.setTextColor(NORMAL_COLOR)
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        isClickable = true
    }

    override fun setSelected(selected: Boolean) {
        // LinearLayout passes the state on to the icon, so its selector shows the selected image.
        super.setSelected(selected)
        titleView.setTextColor(if (selected) SELECTED_COLOR else NORMAL_COLOR)
    }

    private companion object {
        val SELECTED_COLOR = Color.parseColor("#FF9800")
        val NORMAL_COLOR = Color.parseColor("#8A8A8A")
    }
}

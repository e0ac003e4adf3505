package com.jallanex.libcore.view.indicator

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

/**
 * Tab titles for a [ViewPager] with a yellow bar under the selected one. Tapping a title shows
 * its page; the navigator marks the selected title, which is then drawn darker.
 */
class YellowViewPagerIndicator(
    private val titles: List<String>,
    private val pager: ViewPager
) : CommonNavigatorAdapter() {

    override fun getCount(): Int = titles.size

    override fun getTitleView(context: Context, index: Int): View {
        val padding = (10 * context.resources.displayMetrics.density).toInt()
        return TextView(context).apply {
            text = titles[index]
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setPadding(padding, padding, padding, padding)
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                    intArrayOf(Color.BLACK, Color.GRAY)
                )
            )
            setOnClickListener { pager.currentItem = index }
        }
    }

    /**
     * Laid out over the selected title; draws a 3dp bar along its bottom, inset like the text.
     */
    override fun getIndicator(context: Context): View? = object : View(context) {
        private val density = context.resources.displayMetrics.density
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = INDICATOR_COLOR }

        override fun onDraw(canvas: Canvas) {
            val inset = 10 * density
            canvas.drawRect(inset, height - 3 * density, width - inset, height.toFloat(), paint)
        }
    }

    private companion object {
        val INDICATOR_COLOR = Color.parseColor("#FFC107")
    }
}

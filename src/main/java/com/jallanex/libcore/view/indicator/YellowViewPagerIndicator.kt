package com.jallanex.libcore.view.indicator

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

/** Tab titles for a ViewPager, the selected one darker over a yellow bar; a tap shows its page. */
class YellowViewPagerIndicator(
    private val titles: List<String>,
    private val pager: ViewPager
) : CommonNavigatorAdapter() {

    override fun getCount(): Int = titles.size

    override fun getTitleView(context: Context, index: Int): View = TextView(context).apply {
        val padding = (10 * resources.displayMetrics.density).toInt()
        text = titles[index]
        gravity = Gravity.CENTER
        textSize = 15f
        setPadding(padding, padding, padding, padding)
        setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(Color.BLACK, Color.GRAY)))
        setOnClickListener { pager.currentItem = index }
    }

    /** Laid out over the selected title: a 3dp bar along its bottom, inset like the text. */
    override fun getIndicator(context: Context): View? = object : View(context) {
        private val density = resources.displayMetrics.density
        private val paint = Paint().apply { color = Color.parseColor("#FFC107") }

        override fun onDraw(canvas: Canvas) {
            canvas.drawRect(10 * density, height - 3 * density, width - 10 * density, height.toFloat(), paint)
        }
    }
}

// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

/**
 * A row of title views from its adapter, scrolling horizontally, with the adapter's indicator view
 * beneath the selected title. Titles are built when the navigator is attached to a MagicIndicator
 * (or when adapter or isAdjustMode changes after that).
 */
class CommonNavigator(ctx: Context?) : FrameLayout(requireNotNull(ctx)), IPagerNavigator {

    /** Where the selected title's centre is kept while scrolling, as a fraction of the width. */
    var scrollPivotX = 0.5f

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            if (attached) buildTitles()
        }

    /** True: the titles share the whole width equally and do not scroll. */
    var isAdjustMode = false
        set(value) {
            field = value
            if (attached) buildTitles()
        }

    private var attached = false
    private var selected = 0
    private var scrollPosition = 0
    private var scrollOffset = 0f
    private var indicator: View? = null

    private val scrollView = HorizontalScrollView(context).apply {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
    }
    private val indicatorLayer = FrameLayout(context)
    private val titleContainer = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private val content = object : FrameLayout(context) {
        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            layoutIndicator()
        }
    }

    init {
        content.addView(indicatorLayer, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        content.addView(titleContainer, LayoutParams(WRAP_CONTENT, MATCH_PARENT))
        scrollView.addView(content, LayoutParams(WRAP_CONTENT, MATCH_PARENT))
        addView(scrollView, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        scrollView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> scrollToTitle() }
    }

    private fun buildTitles() {
        titleContainer.removeAllViews()
        indicatorLayer.removeAllViews()
        indicator = null
        val adapter = adapter ?: return
        titleContainer.layoutParams = LayoutParams(if (isAdjustMode) MATCH_PARENT else WRAP_CONTENT, MATCH_PARENT)
        for (index in 0 until adapter.getCount()) {
            val params = if (isAdjustMode) LinearLayout.LayoutParams(0, MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
            titleContainer.addView(adapter.getTitleView(context, index), params)
        }
        indicator = adapter.getIndicator(context)?.also {
            indicatorLayer.addView(it, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
        onPageSelected(selected.coerceIn(0, (adapter.getCount() - 1).coerceAtLeast(0)))
    }

    /** Puts the indicator under the title at scrollPosition, moved scrollOffset towards the next. */
    private fun layoutIndicator() {
        val view = indicator ?: return
        val from = titleContainer.getChildAt(scrollPosition) ?: return
        val to = titleContainer.getChildAt(scrollPosition + 1) ?: from
        val left = titleContainer.left + from.left + ((to.left - from.left) * scrollOffset).toInt()
        val right = titleContainer.left + from.right + ((to.right - from.right) * scrollOffset).toInt()
        val height = indicatorLayer.height
        view.measure(
            MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        view.layout(left, 0, right, height)
    }

    /** Scrolls so that the current title's centre sits at scrollPivotX of the width. */
    private fun scrollToTitle() {
        if (isAdjustMode) return
        val from = titleContainer.getChildAt(scrollPosition) ?: return
        val to = titleContainer.getChildAt(scrollPosition + 1) ?: from
        val centre = titleContainer.left + (from.left + from.right) / 2f +
            ((to.left + to.right) / 2f - (from.left + from.right) / 2f) * scrollOffset
        scrollView.scrollTo((centre - scrollView.width * scrollPivotX).toInt().coerceAtLeast(0), 0)
    }

    override fun onAttachToMagicIndicator() {
        attached = true
        buildTitles()
    }

    override fun onDetachFromMagicIndicator() {
        attached = false
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        scrollPosition = position
        scrollOffset = positionOffset
        layoutIndicator()
        scrollToTitle()
    }

    override fun onPageSelected(position: Int) {
        selected = position
        for (index in 0 until titleContainer.childCount) {
            titleContainer.getChildAt(index).isSelected = index == position
        }
        scrollPosition = position
        scrollOffset = 0f
        layoutIndicator()
        scrollToTitle()
    }

    override fun onPageScrollStateChanged(state: Int) {}
}

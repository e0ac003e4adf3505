// Stand-in for the MagicIndicator library.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter

/**
 * The adapter's titles sharing the width (adjust mode, the only one this app uses; isAdjustMode and
 * scrollPivotX, which scrolling titles read, change nothing), its indicator beneath the selected one.
 */
class CommonNavigator(ctx: Context?) : FrameLayout(requireNotNull(ctx)), IPagerNavigator {

    var scrollPivotX = 0.5f
    var isAdjustMode = false

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            removeAllViews()
            indicator = value?.getIndicator(context)?.also { addView(it) }
            addView(titles)
            titles.removeAllViews()
            if (value != null) for (index in 0 until value.getCount()) {
                titles.addView(value.getTitleView(context, index), LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            }
            onPageSelected(position)
        }

    private val titles = LinearLayout(context)
    private var indicator: View? = null
    private var position = 0
    private var offset = 0f

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        layoutIndicator()
    }

    /** Under the title at position, moved offset of the way to the next. */
    private fun layoutIndicator() {
        val view = indicator ?: return
        val from = titles.getChildAt(position) ?: return
        val to = titles.getChildAt(position + 1) ?: from
        val left = from.left + ((to.left - from.left) * offset).toInt()
        val right = from.right + ((to.right - from.right) * offset).toInt()
        view.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        view.layout(left, 0, right, height)
    }

    /**
     * Only the indicator moves; CommonNavigator also tells the neighbouring titles how far the
     * page has entered or left them.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        this.position = position
        offset = positionOffset
        layoutIndicator()
    }

    override fun onPageSelected(position: Int) {
        // Titles only get isSelected, where CommonNavigator calls each title view's onSelected or
        // onDeselected.
        for (index in 0 until titles.childCount) titles.getChildAt(index).isSelected = index == position
        this.position = position
        offset = 0f
        layoutIndicator()
    }
}

// Stand-in for the MagicIndicator library.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context
import android.view.View

/** The titles CommonNavigator shows (it marks the selected one isSelected) and the indicator beneath them. */
abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context, index: Int): View
    abstract fun getIndicator(context: Context): View?
}

// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context
import android.view.View

/**
 * The titles CommonNavigator shows; it marks the selected one isSelected. The indicator view is
 * laid out beneath the titles over the selected title's bounds, following page scrolls.
 */
abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context, index: Int): View
    abstract fun getIndicator(context: Context): View?
}

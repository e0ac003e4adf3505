// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context
import android.view.View

/**
 * The titles CommonNavigator shows. The navigator marks the selected title view with
 * isSelected = true (the others false); the indicator view, if any, is laid out beneath the
 * titles over the selected title's horizontal bounds, full height, following page scrolls.
 */
abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context, index: Int): View
    abstract fun getIndicator(context: Context): View?
}

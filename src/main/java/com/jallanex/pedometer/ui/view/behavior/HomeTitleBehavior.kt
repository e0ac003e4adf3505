/*
 * Slides a title text view in a CoordinatorLayout into place as a NestedScrollView it depends on
 * moves up. The first callback with deltaY still zero stores the starting gap between the scroll
 * view's top and the title height. Each later callback offsets the title upward by its height
 * times the share of that gap still remaining.
 */
package com.jallanex.pedometer.ui.view.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.jallanex.common.kt.debugLogInfo

class HomeTitleBehavior(context: Context, attrs: AttributeSet) :
    CoordinatorLayout.Behavior<AppCompatTextView>(context, attrs) {
    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: AppCompatTextView,
        dependency: View
    ): Boolean {
        return dependency is NestedScrollView
    }

    override fun onLayoutChild(
        parent: CoordinatorLayout,
        child: AppCompatTextView,
        layoutDirection: Int
    ): Boolean {
        return super.onLayoutChild(parent, child, layoutDirection)

    }

    private var deltaY = 0f
    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: AppCompatTextView,
        dependency: View
    ): Boolean {


        if (deltaY == 0f)
            deltaY = (dependency.y - child.height)
        val dep = dependency.y - child.height.toFloat()
        val mDelta = if (dep >= 0) {
            dep
        } else {
            0f
        }


        // With a stored gap of 200 and a 50-pixel title, a current gap of 100 gives -25, and a gap
        // of 0 or less gives 0.
        val y = -(mDelta / deltaY) * child.height
        ("高度值" + y).debugLogInfo()
        child.translationY = y
        return true
    }


}

/*
 * Builder collects a layout, an animation, a dim level, an outside-touch flag and a child-view
 * hook, and create inflates the layout and builds the popup from them. The popup dims the host
 * window only when shown through showAsDropDown, and dismiss restores full alpha. Both steps reach
 * the window by casting the content view's context to Activity, so the builder's context has to be
 * an Activity.
 */
package com.jallanex.libcore.view.pop

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/** A popup built from a layout by Builder; while it shows, the activity is dimmed to the background level. */
class CommonPopupWindow private constructor(view: View, private val backGroundLevel: Float) :
    PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    /**
     * PopupWindow's shorter showAsDropDown overloads end up in this one, so each of them dims.
     * showAtLocation is not overridden and leaves the activity undimmed.
     */
    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        setWindowAlpha(backGroundLevel)
    }

    override fun dismiss() {
        super.dismiss()
        setWindowAlpha(1f)
    }

    private fun setWindowAlpha(alpha: Float) {
        val window = (contentView.context as Activity).window
        // Reassigning the attributes is what applies the new alpha; e.g. a level of 0.5f on show
        // makes the activity window half transparent, and 1f on dismiss makes it fully opaque
        // again.
        window.attributes = window.attributes.apply { this.alpha = alpha }
    }

    interface ViewInterface {
        fun getChildView(view: View, layoutResId: Int)
    }

    class Builder(private val context: Context) {
        private var layoutResId = 0
        private var animationStyle = -1
        private var backGroundLevel = 1f
        private var viewInterface: ViewInterface? = null
        private var outsideTouchable = true

        fun setView(layoutResId: Int): Builder = apply { this.layoutResId = layoutResId }

        fun setAnimationStyle(animationStyle: Int): Builder = apply { this.animationStyle = animationStyle }

        fun setBackGroundLevel(level: Float): Builder = apply { backGroundLevel = level }

        fun setViewOnclickListener(listener: ViewInterface): Builder = apply { viewInterface = listener }

        fun setOutsideTouchable(touchable: Boolean): Builder = apply { outsideTouchable = touchable }

        fun create(): CommonPopupWindow {
            val view = LayoutInflater.from(context).inflate(layoutResId, null)
            val popup = CommonPopupWindow(view, backGroundLevel)
            popup.animationStyle = animationStyle
            // A background lets a touch outside reach the popup and close it.
            popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popup.isOutsideTouchable = outsideTouchable
            // Focusability follows the same flag, overriding the true passed to the constructor.
            popup.isFocusable = outsideTouchable
            // Runs after the popup is built but before it is shown, so the hook can look up
            // children of the inflated layout and attach listeners.
            viewInterface?.getChildView(view, layoutResId)
            return popup
        }
    }
}

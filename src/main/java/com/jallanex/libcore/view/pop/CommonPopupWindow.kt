package com.jallanex.libcore.view.pop

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes

/**
 * A popup built from a layout by [Builder]. While it shows, the activity behind it is dimmed to
 * the background level (1 = not dimmed).
 */
class CommonPopupWindow private constructor(
    private val context: Context,
    view: View,
    private val backGroundLevel: Float
) : PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        setWindowAlpha(backGroundLevel)
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        setWindowAlpha(backGroundLevel)
    }

    override fun dismiss() {
        super.dismiss()
        setWindowAlpha(1f)
    }

    private fun setWindowAlpha(alpha: Float) {
        val window = (context as? Activity)?.window ?: return
        val params = window.attributes
        params.alpha = alpha
        window.attributes = params
    }

    interface ViewInterface {
        fun getChildView(view: View, layoutResId: Int)
    }

    class Builder(private val context: Context) {
        private var layoutResId = 0
        private var animationStyle = 0
        private var backGroundLevel = 1f
        private var viewInterface: ViewInterface? = null
        private var outsideTouchable = true

        fun setView(@LayoutRes layoutResId: Int): Builder = apply { this.layoutResId = layoutResId }

        fun setAnimationStyle(@StyleRes animationStyle: Int): Builder = apply { this.animationStyle = animationStyle }

        fun setBackGroundLevel(level: Float): Builder = apply { backGroundLevel = level }

        fun setViewOnclickListener(listener: ViewInterface): Builder = apply { viewInterface = listener }

        fun setOutsideTouchable(touchable: Boolean): Builder = apply { outsideTouchable = touchable }

        fun create(): CommonPopupWindow {
            val view = LayoutInflater.from(context).inflate(layoutResId, null, false)
            val popup = CommonPopupWindow(context, view, backGroundLevel)
            if (animationStyle != 0) popup.animationStyle = animationStyle
            // A background is what lets a touch outside reach the popup and close it.
            popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popup.isOutsideTouchable = outsideTouchable
            popup.isFocusable = outsideTouchable
            viewInterface?.getChildView(view, layoutResId)
            return popup
        }
    }
}

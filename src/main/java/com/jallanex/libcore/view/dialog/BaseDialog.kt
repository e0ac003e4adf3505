package com.jallanex.libcore.view.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog

/**
 * A dialog that keeps the view inflated by [setContentView], so subclasses can look up their
 * children through [getView].
 */
open class BaseDialog(private val mContext: Context) : AppCompatDialog(mContext) {

    private var contentView: View? = null

    override fun setContentView(@LayoutRes layoutResID: Int) {
        val view = LayoutInflater.from(context).inflate(layoutResID, null, false)
        contentView = view
        super.setContentView(view)
    }

    /**
     * The content view; setContentView(Int) must have run first.
     */
    fun getView(): View = checkNotNull(contentView) { "setContentView has not been called" }

    /**
     * The context this dialog was created with (not the dialog's themed wrapper).
     */
    fun getMContext(): Context = mContext
}

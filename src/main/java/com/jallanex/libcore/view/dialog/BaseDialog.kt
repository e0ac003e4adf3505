package com.jallanex.libcore.view.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDialog

/**
 * A dialog that keeps the view inflated by setContentView(Int) as view. mContext is the context
 * given to the constructor, not the dialog's themed wrapper.
 */
open class BaseDialog(val mContext: Context) : AppCompatDialog(mContext) {

    lateinit var view: View
        private set

    override fun setContentView(layoutResID: Int) {
        view = LayoutInflater.from(context).inflate(layoutResID, null)
        super.setContentView(view)
    }
}

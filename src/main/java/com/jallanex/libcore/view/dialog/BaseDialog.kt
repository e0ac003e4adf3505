package com.jallanex.libcore.view.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDialog

/** A dialog that keeps the view inflated by setContentView(Int) for getView. */
open class BaseDialog(private val mContext: Context) : AppCompatDialog(mContext) {

    private lateinit var contentView: View

    override fun setContentView(layoutResID: Int) {
        contentView = LayoutInflater.from(context).inflate(layoutResID, null)
        super.setContentView(contentView)
    }

    fun getView(): View = contentView

    /** The context given to the constructor, not the dialog's themed wrapper. */
    fun getMContext(): Context = mContext
}

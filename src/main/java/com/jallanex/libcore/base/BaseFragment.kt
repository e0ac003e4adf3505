package com.jallanex.libcore.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.jallanex.libcore.R
import me.yokeyword.fragmentation.SupportFragment

/**
 * A page: the toolbar (when hasToolbar()) above the view of initView; initData runs once the view
 * exists. The root is opaque and takes touches, so a page opened over another hides it.
 */
abstract class BaseFragment : SupportFragment(), IFragment {

    /** Null when hasToolbar() is false. */
    protected var mToolbarHelper: ToolbarHelper? = null

    protected lateinit var mContext: Context

    open fun hasToolbar(): Boolean = false

    /** Whether the toolbar shows a back icon, which closes the page. */
    open fun hasBackIcon(): Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mToolbarHelper = null
        val root = if (hasToolbar()) {
            val page = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
            val helper = ToolbarHelper(inflater, page)
            helper.setBackIcon(hasBackIcon()) { pop() }
            mToolbarHelper = helper
            page.addView(helper.toolbarView)
            page.addView(initView(inflater, page, savedInstanceState), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            page
        } else {
            initView(inflater, container, savedInstanceState)
        }
        if (root.background == null) root.setBackgroundResource(R.color.page_bg)
        root.isClickable = true
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(savedInstanceState)
    }

    /** Opens fragment over the parent fragment (a tab page opening a full-screen page), else over this page. */
    fun startParentBrotherFragment(fragment: SupportFragment) {
        (parentFragment as? SupportFragment ?: this).start(fragment)
    }
}

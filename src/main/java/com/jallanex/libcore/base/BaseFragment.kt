package com.jallanex.libcore.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import me.yokeyword.fragmentation.SupportFragment

/**
 * A page: its view is the toolbar (when hasToolbar()) above the view initView returns, and
 * initData runs once that view exists. The root is opaque and takes touches, so a page opened
 * over another hides it.
 */
abstract class BaseFragment : SupportFragment(), IFragment {

    /** The page's toolbar; null when hasToolbar() is false. */
    protected var mToolbarHelper: ToolbarHelper? = null

    /** The context the fragment is attached to, set before initView and initData. */
    protected lateinit var mContext: Context

    open fun hasToolbar(): Boolean = true

    /** Whether the toolbar shows a back icon, which closes the page. */
    open fun hasBackIcon(): Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = if (hasToolbar()) {
            val page = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
            val helper = ToolbarHelper(inflater, page)
            helper.setBackIcon(hasBackIcon()) { pop() }
            mToolbarHelper = helper
            page.addView(helper.toolbarView)
            val content = initView(inflater, page, savedInstanceState)
            page.addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            page
        } else {
            mToolbarHelper = null
            initView(inflater, container, savedInstanceState)
        }
        if (root.background == null) {
            root.setBackgroundColor(pageBackgroundColor(inflater.context))
        }
        root.isClickable = true
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(savedInstanceState)
    }

    /**
     * Opens fragment over the parent fragment (a tab page opening a full-screen page beside its
     * parent); without a parent, over this page.
     */
    fun startParentBrotherFragment(fragment: SupportFragment) {
        val parent = parentFragment as? SupportFragment
        if (parent != null) parent.start(fragment) else start(fragment)
    }

    private fun pageBackgroundColor(context: Context): Int {
        val value = TypedValue()
        val found = context.theme.resolveAttribute(android.R.attr.windowBackground, value, true)
        val isColor = value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
        return if (found && isColor && Color.alpha(value.data) == 0xff) value.data else Color.WHITE
    }
}

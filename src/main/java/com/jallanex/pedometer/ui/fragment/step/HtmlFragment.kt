/*
 * Shows a web page inside a fragment that has a toolbar. newInstance packs a title and a URL into
 * the arguments bundle, and initView inflates the layout that holds the WebView. initData then
 * sets the toolbar title, enables zoom and loads the URL. initData reaches the WebView through
 * requireView, so it must run only after initView has produced the view; otherwise requireView
 * throws.
 */
package com.jallanex.pedometer.ui.fragment.step

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.jallanex.libcore.base.NoPresenterBaseFragment
import com.jallanex.pedometer.R

class HtmlFragment : NoPresenterBaseFragment() {

    /**
     * Kept as an empty string, never null, so a missing title argument gives the toolbar an empty
     * title.
     */
    private var htmlTitle = ""

    companion object {
        fun newInstance(title: String, url: String): HtmlFragment {
            val htmlFragment = HtmlFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("url", url)
            htmlFragment.arguments = bundle
            return htmlFragment
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        htmlTitle = arguments?.getString("title") ?: ""
        mToolbarHelper?.setTitleText(htmlTitle)
        requireView().findViewById<WebView>(R.id.webView).settings.setSupportZoom(true)
        requireView().findViewById<WebView>(R.id.webView).loadUrl(arguments?.getString("url"))
    }

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_html, null)
    }

    override fun hasToolbar(): Boolean {
        return true
    }

}

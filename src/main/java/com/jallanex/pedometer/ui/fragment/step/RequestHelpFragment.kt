/*
 * Shows the friend-help screen. newInstance stores an amount as a string under REQUEST_HELP_MONEY.
 * initData reads that string back into the total-money text, sets a fixed toolbar title and gives
 * the countdown view the value returned by timeToZero. Like every view lookup here, this needs the
 * view created first, because requireView throws otherwise.
 */
package com.jallanex.pedometer.ui.fragment.step

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jallanex.common.kt.timeToZero
import com.jallanex.libcore.base.NoPresenterBaseFragment
import com.jallanex.libcore.view.compose.EasyCountDownTextureView
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.REQUEST_HELP_MONEY

class RequestHelpFragment : NoPresenterBaseFragment() {

    private lateinit var totalMoney: String


    override fun initData(savedInstanceState: Bundle?) {
        // Falls back to an empty string when the arguments or the key are absent, so the lateinit
        // field is set before anything reads it.
        totalMoney = arguments?.getString(REQUEST_HELP_MONEY) ?: ""
        requireView().findViewById<TextView>(R.id.tvTotalMoney).text = totalMoney
        mToolbarHelper?.setTitleText("朋友助力")
        requireView().findViewById<EasyCountDownTextureView>(R.id.countDownView).setTime(timeToZero())
    }

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_request_help, null, false)
    }

    override fun hasToolbar() = true

    companion object {
        fun newInstance(money: Double): RequestHelpFragment {
            val fragment = RequestHelpFragment()
            val bundle = Bundle()
            // Double.toString is shown as it is, with no rounding or currency format: 12.5 becomes
            // "12.5" and 3.0 becomes "3.0".
            bundle.putString(REQUEST_HELP_MONEY, money.toString())
            fragment.arguments = bundle
            return fragment
        }
    }

}

/*
 * Screen for requesting a cash withdrawal from one of six preset amounts. Tapping an amount
 * updates currentMoney, and isMoneyAvailable enables the next button only when that amount is
 * within MyApp.jkbEntity.money. Tapping next either prompts WeChat binding when openid is empty,
 * or disables the button, shows the loading dialog and calls viewModel.getOrderId. The cashResult
 * observer then resets the button through setCashResult. Phone verification runs through
 * BindPhoneDialog and PhoneViewModel, whose validateCodeResult marks the phone as verified.
 */
package com.jallanex.pedometer.ui.fragment.mine

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jallanex.common.constant.EventSimple
import com.jallanex.common.kt.post
import com.jallanex.common.kt.saveToPhone
import com.jallanex.libcore.base.BaseFragment
import com.jallanex.libcore.view.dialog.BindPhoneDialog
import com.jallanex.libcore.view.dialog.LoadingDialog
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.EVENT_BIND_WX
import com.jallanex.pedometer.app.kt.currentTimeString
import com.jallanex.pedometer.ui.adapter.MoneyTextItemAdapter
import com.jallanex.pedometer.viewModel.PhoneViewModel
import com.jallanex.pedometer.viewModel.mine.AtOnceCashViewModel
import kotlinx.android.synthetic.main.fragment_at_once_cash.view.*

class AtOnceCashFragment : BaseFragment() {

    companion object {
        fun newInstance() = AtOnceCashFragment()
    }

    private lateinit var textMoneyAdapter: MoneyTextItemAdapter
    val viewModel: AtOnceCashViewModel by lazy {
        ViewModelProviders.of(this).get(AtOnceCashViewModel::class.java)
    }
    val phoneViewModel: PhoneViewModel by lazy {
        ViewModelProviders.of(this).get(PhoneViewModel::class.java)
    }
    // Starts at the first preset amount so the button state can be checked before any tap; it is
    // kept as text and parsed by isMoneyAvailable.
    private var currentMoney = "0.5"

    // Built on first use, which needs the fragment attached to an activity.
    private val loadingDialog: LoadingDialog? by lazy {

        LoadingDialog.Builder(requireActivity())
            .setMessage("生成订单中")
            .setCancelable(true)
            .setCancelOutside(true)
            .create()
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_at_once_cash, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {

        mToolbarHelper?.setTitleText("立即提现")
        textMoneyAdapter = MoneyTextItemAdapter()
        requireView().recyclerCash.layoutManager = GridLayoutManager(context, 3)
        requireView().recyclerCash.adapter = textMoneyAdapter
        textMoneyAdapter.replaceData(arrayListOf("0.5", "1", "5", "10", "15", "20"))
        // Clears every RadioButton child before checking the tapped one, so only one amount looks
        // selected; the casts expect each child of recyclerCash to be a RadioButton.
        textMoneyAdapter.setOnItemClickListener { adapter, view, position ->

            requireView().recyclerCash.children.forEach {
                (it as RadioButton).isChecked = false
            }
            (view as RadioButton).isChecked = true
            currentMoney = adapter.data[position].toString()
            isMoneyAvailable(currentMoney)
        }

        initUserInfo()
        // Applies the balance check to the default "0.5" so the button is correct before the user
        // picks anything.
        isMoneyAvailable(currentMoney)
        requireView().tvNext.setOnClickListener {
            if (MyApp.userInfoEntity.openid.isEmpty()) {
                showBindWxDialog()
            } else {
                // Disabled while an order is pending so repeated taps cannot start more requests;
                // setCashResult turns it back on.
                requireView().tvNext.isEnabled = false
                loadingDialog?.show()
                viewModel.getOrderId(currentMoney)
            }
        }

        // The emitted value is ignored, so every cashResult emission hides the loading dialog and
        // resets the button.
        viewModel.cashResult.observe(this, Observer {
            setCashResult()
        })
        phoneViewModel.validateCodeResult.observe(this, Observer {
            validateCode(it.phone)
        })

    }

    fun setCashResult() {
        loadingDialog?.dismiss()
        requireView().tvNext.isEnabled = true
        // Re-enabling the button above can be undone here, for example with a balance of 4 and "5"
        // selected, since 5 > 4 turns it gray and disabled.
        isMoneyAvailable(currentMoney)
    }

    private fun saveBitmap(bitmap: Bitmap) {
        requireActivity().saveToPhone(
            bitmap,
            "提现二维码${currentTimeString()}"
        )
    }


    private fun showBindWxDialog() {
        MaterialDialog.Builder(requireActivity())
            .title("提示")
            .content("提取现金需要绑定微信，现在绑定？")
            .positiveText("确定")
            .onPositive { dialog, which ->
                EventSimple(EVENT_BIND_WX).post()
            }
            .negativeText("取消")
            .build()
            .show()
    }

    // Only a strictly larger amount blocks the button, so an amount equal to the balance, such as
    // "1" against 1.0, stays enabled; toFloat throws on text that is not a number.
    private fun isMoneyAvailable(moneyStr: String) {
        val money = moneyStr.toFloat()
        if (money > MyApp.jkbEntity.money) {
            requireView().tvNext.setBackgroundResource(R.drawable.shape_gray_4_half_top)
            requireView().tvNext.isEnabled = false
        } else {
            requireView().tvNext.setBackgroundResource(R.drawable.shape_red_4_half_top)
            requireView().tvNext.isEnabled = true
        }
    }

    private fun initUserInfo() {
        val entity = MyApp.userInfoEntity
        requireView().nickName.text = entity.nickname
        Glide.with(requireView().ivUser)
            .load(MyApp.userInfoEntity.avatar)
            .transition(DrawableTransitionOptions.withCrossFade(500))
            .placeholder(R.mipmap.ic_user_default)
            .error(R.mipmap.ic_user_default)
            .transform(RoundedCorners(20))
            .into(requireView().ivUser)
        // The branch below sets the same text again and attaches the click listener only when no
        // phone is stored.
        requireView().tvAuthPhone.text = if (entity.phone.isEmpty()) "未认证" else "已认证"
        if (entity.phone.isEmpty()) {
            requireView().tvAuthPhone.text = "未认证"
            requireView().tvAuthPhone.setOnClickListener {
                doShowAddPhoneNumber()
            }
        } else {
            requireView().tvAuthPhone.text = "已认证"
        }
    }

    fun validateCode(phone: String) {
        requireView().tvAuthPhone.text = "已认证"
        // Replacing the listener with an empty one stops taps from reopening the phone dialog once
        // verified.
        requireView().tvAuthPhone.setOnClickListener { }
    }

    private fun doShowAddPhoneNumber() {

        val bindPhoneDialog = BindPhoneDialog()
        // Type 1 passes content to getPhoneCode and type 2 passes it to validateCode; any other
        // type does nothing.
        bindPhoneDialog.show(requireActivity()) { type, content ->
            if (type == 1) {
                phoneViewModel.getPhoneCode(content)
            } else if (type == 2) {
                phoneViewModel.validateCode(content)
            }
        }
    }

    override fun hasToolbar() = true

}

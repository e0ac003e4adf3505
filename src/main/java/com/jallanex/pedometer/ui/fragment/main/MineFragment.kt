/*
 * Shows the signed-in user's profile (nickname, avatar, invite id, balance) from the shared
 * entities held in MyApp, and turns taps on menu rows into navigation to sibling fragments wrapped
 * in loginCheck. initData wires every listener and registers event handlers, so that the JKB and
 * user-info events redraw the matching views whenever they arrive. Phone binding runs through
 * PhoneViewModel: the bind dialog either requests a code or submits one, and the
 * validateCodeResult observer writes the phone back into MyApp.userInfoEntity and hides the phone
 * icon. The settings popup leads to a logout dialog that replaces the shared user and JKB entities
 * with fresh ones.
 */
package com.jallanex.pedometer.ui.fragment.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jallanex.common.constant.EventSimple
import com.jallanex.common.kt.debugLogInfo
import com.jallanex.common.kt.gone
import com.jallanex.common.kt.visible
import com.jallanex.common.kt.post
import com.jallanex.common.kt.registerEventSimple
import com.jallanex.libcore.base.BaseFragment
import com.jallanex.libcore.util.SocialUtil
import com.jallanex.libcore.view.dialog.BindPhoneDialog
import com.jallanex.libcore.view.pop.CommonPopupWindow
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.EVENT_POST_CURRENT_STEP
import com.jallanex.pedometer.app.kt.EVENT_PREFERENCE_JKB
import com.jallanex.pedometer.app.kt.EVENT_PREFERENCE_USER_INFO
import com.jallanex.pedometer.app.kt.showShare
import com.jallanex.pedometer.app.model.entity.JkbEntity
import com.jallanex.pedometer.app.model.entity.UserInfo
import com.jallanex.pedometer.app.utils.loginCheck
import com.jallanex.pedometer.ui.fragment.mine.AtOnceCashFragment
import com.jallanex.pedometer.ui.fragment.mine.MineBalanceFragment
import com.jallanex.pedometer.ui.fragment.mine.MineCustomerServiceFragment
import com.jallanex.pedometer.ui.fragment.mine.MineFunRunFragment
import com.jallanex.pedometer.ui.fragment.mine.MineRushThroughFragment
import com.jallanex.pedometer.ui.fragment.mine.MineStepRankingFragment
import com.jallanex.pedometer.ui.fragment.step.StepMyFriendFragment
import com.jallanex.pedometer.viewModel.PhoneViewModel
import kotlinx.android.synthetic.main.fragment_mine.*
import me.yokeyword.fragmentation.SupportFragment

class MineFragment : BaseFragment() {
    /**
     * Created lazily on first use and scoped to this fragment by ViewModelProviders.of(this), so
     * the bind dialog callbacks and the observer in initData share one instance.
     */
    val viewModel by lazy {
        ViewModelProviders.of(this).get(PhoneViewModel::class.java)
    }

    override fun hasBackIcon() = false

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        mToolbarHelper?.setLeftText("我的")
        initUserInfo()
        imageView.setOnClickListener {
            ivToLogin()
        }

        tvAtOnceCash.setOnClickListener {
            startParentBrotherFragmentByCheckLogin(AtOnceCashFragment.newInstance())
        }

        tvBalance.setOnClickListener {
            startParentBrotherFragmentByCheckLogin(MineBalanceFragment.newInstance())

        }

        tvStepRanking.setOnClickListener {
            // The step event is posted before and outside loginCheck, so it goes out on every tap,
            // whatever the check decides about navigation.
            post(EventSimple(EVENT_POST_CURRENT_STEP))
            startParentBrotherFragmentByCheckLogin(MineStepRankingFragment.newInstance())
        }

        tvRushThrough.setOnClickListener {
            startParentBrotherFragmentByCheckLogin(MineRushThroughFragment.newInstance())
        }

        tvFunRun.setOnClickListener {
            startParentBrotherFragmentByCheckLogin(MineFunRunFragment.newInstance())
        }

        tvRunCircle.setOnClickListener {
            startParentBrotherFragmentByCheckLogin(StepMyFriendFragment.newInstance())
        }

        tvCustomerService.setOnClickListener {
            startParentBrotherFragmentByCheckLogin(MineCustomerServiceFragment.newInstance())
        }

        tvShare.setOnClickListener {
            showShare()
        }

        ivSetting.setOnClickListener {
            showPop()
        }

        // Both handlers are registered against this fragment; they refresh the balance row and the
        // profile from MyApp each time the matching event is received.
        registerEventSimple(this, EVENT_PREFERENCE_JKB) {
            twoJkbMoney.setRightText(MyApp.jkbEntity.money.toString())
        }

        registerEventSimple(this, EVENT_PREFERENCE_USER_INFO) {
            initUserInfo()
        }

        initPhoneState()

        // Observed with this fragment as lifecycle owner; each result carries the phone that was
        // validated, which validateCode stores.
        viewModel.validateCodeResult.observe(this, Observer {
            validateCode(it.phone)
        })
        mineIvUser.setOnClickListener {
            loginCheck {
            }
        }
    }

    private fun ivToLogin() {
    }

    /**
     * Kept as a field so the tvExit listener built inside the builder can dismiss the popup; the
     * listener reads it at click time, after create() has assigned it.
     */
    var popupWindow: CommonPopupWindow? =null
    private fun showPop(){
        loginCheck {
            popupWindow= CommonPopupWindow.Builder(requireActivity())
                    .setView(R.layout.pop_mine_setting) //设置PopupWindow布局
                    .setAnimationStyle(R.style.pop_anim).setBackGroundLevel(0.5f)
                    .setViewOnclickListener(object : CommonPopupWindow.ViewInterface {
                        override fun getChildView(view: View, layoutResId: Int) {
                            //获取popwindow布局的控件，进行事件处理
                            ("pop点击事件"+ view).debugLogInfo()
                            view.findViewById<TextView>(R.id.tvExit).setOnClickListener {
                                popupWindow?.dismiss()
                                showClearUserInfoDialog();
                            }
                        }
                    })
                    .setOutsideTouchable(true).create()

            // The x offset of -200 px moves the popup left of the settings icon it drops from.
            popupWindow?.showAsDropDown(ivSetting, -200, 0)
        }
    }

    /**
     * On confirm, both MyApp entities are replaced with new default instances before exitWX is
     * called; this method itself redraws no views. Choosing cancel does nothing beyond closing.
     */
    fun showClearUserInfoDialog() {
        MaterialDialog.Builder(requireActivity())
                .title("退出登录？")
                .positiveText("确定")
                .onPositive { dialog, _ ->
                    MyApp.userInfoEntity = UserInfo()
                    MyApp.jkbEntity = JkbEntity()
                    dialog.dismiss()

                    SocialUtil.getSocialHelper().exitWX()
                }
                .negativeText("取消")
                .build().show()
    }

    private fun initUserInfo() {
        val userInfoEntity = MyApp.userInfoEntity
        tvNick.text = userInfoEntity.nickname

        // Loads the avatar with a 500 ms cross-fade, shows the default user image both while
        // loading and on error, and rounds the corners with a radius of 20 px.
        Glide.with(mineIvUser)
                .load(MyApp.userInfoEntity.avatar)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .placeholder(R.mipmap.ic_user_default)
                .error(R.mipmap.ic_user_default)
                .transform(RoundedCorners(20))
                .into(mineIvUser)

        twoInviteView.setRightText(userInfoEntity.id)
        // Rerun at the end so the phone icon follows the phone in the newly read entity, for
        // example after a user-info event clears or sets it.
        initPhoneState()
    }

    private fun initPhoneState() {
        // With no phone, the icon shows and opens the bind dialog. Otherwise it is hidden. This
        // runs from both initData and initUserInfo, so the listener may be set more than once.
        if (MyApp.userInfoEntity.phone.isEmpty()) {
            ivPhone.visible()
            ivPhone.setOnClickListener {
                doShowAddPhoneNumber()
            }
        } else {
            ivPhone.gone()
        }
    }

    private fun doShowAddPhoneNumber() {
        loginCheck {
            val dialog = BindPhoneDialog()
            // The dialog reports an action type with its text: type 1 asks the ViewModel to send a
            // code for the entered number, type 2 submits the entered code for validation; any
            // other type is ignored.
            dialog.show(requireActivity()) { type, content ->
                if (type == 1) {
                    viewModel.getPhoneCode(content)
                } else if (type == 2) {
                    viewModel.validateCode(content)
                }
            }
        }
    }

    fun validateCode(phone: String) {
        // The shared entity is changed in place and then assigned back, so the write also passes
        // through the MyApp property setter.
        var bean = MyApp.userInfoEntity
        bean.phone = phone
        MyApp.userInfoEntity = bean
        ivPhone.gone()

    }

    override fun hasToolbar(): Boolean {
        return true
    }

    /**
     * Every menu row uses this, so each navigation to a sibling fragment is wrapped in the same
     * loginCheck.
     */
    fun startParentBrotherFragmentByCheckLogin(fragment: SupportFragment) {
        loginCheck {
            startParentBrotherFragment(fragment)
        }
    }

    companion object {

        /**
         * Plain factory with no arguments; no Bundle is attached.
         */
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

}

/*
 * Runs the step tab screen. It inflates the layout, shows today's stored step count in a wave
 * progress view, and wires buttons, exchange tiles and text links to dialogs, to fragment
 * navigation, or to StepByStepViewModel calls. initData does all setup after the view exists: it
 * loads JKB and given steps, and subscribes to app events that refresh the wave or the JKB label
 * or post steps. It also observes stepResult so a successful result resets the wave to zero. State
 * shared across methods is the lazy view model, the lazy red package dialog, and the spring
 * layouts whose animations onDestroy stops.
 */
package com.jallanex.pedometer.ui.fragment.main

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jallanex.common.kt.continuousClick
import com.jallanex.common.kt.debugLogInfo
import com.jallanex.common.kt.generateJkbMoney
import com.jallanex.common.kt.registerEventSimple
import com.jallanex.common.kt.toast
import com.jallanex.libcore.base.BaseFragment
import com.jallanex.libcore.kt.toast
import com.jallanex.libcore.view.compose.ExchangeView
import com.jallanex.libcore.view.dialog.BindInviteCodeDialog
import com.jallanex.libcore.view.wave.SpringLayout
import com.jallanex.libcore.view.wave.WaveProgress
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.EVENT_GET_GIFT_STEP
import com.jallanex.pedometer.app.kt.EVENT_POST_CURRENT_STEP
import com.jallanex.pedometer.app.kt.EVENT_PREFERENCE_COUNT
import com.jallanex.pedometer.app.kt.EVENT_PREFERENCE_JKB
import com.jallanex.pedometer.app.kt.EVENT_PREFERENCE_USER_INFO
import com.jallanex.pedometer.app.kt.showShare
import com.jallanex.pedometer.app.kt.todayCountEntity
import com.jallanex.pedometer.app.utils.loginCheck
import com.jallanex.pedometer.ui.adapter.StepTestItemAdapter
import com.jallanex.pedometer.ui.fragment.mine.MineFunRunFragment
import com.jallanex.pedometer.ui.fragment.mine.MineRushThroughFragment
import com.jallanex.pedometer.ui.fragment.step.HtmlFragment
import com.jallanex.pedometer.ui.fragment.step.RequestHelpFragment
import com.jallanex.pedometer.ui.fragment.step.StepMyFriendFragment
import com.jallanex.pedometer.viewModel.tab.StepByStepViewModel
import me.yokeyword.fragmentation.SupportFragment

class StepByStepFragment : BaseFragment() {


    companion object {
        fun newInstance(): StepByStepFragment {
            return StepByStepFragment()
        }
    }

    override fun hasBackIcon(): Boolean {
        return false
    }

    /**
     * Holds what each startSpringAnimation call returns so onDestroy can stop every animation; an
     * entry is null when its view lookup returns null, hence the nullable element type.
     */
    private val springLayouts = arrayListOf<SpringLayout?>()
    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_step_by_step, container, false)
    }

    /**
     * Lazy, so the fragment-scoped provider is first queried inside initData, after the fragment
     * is attached; later reads reuse the same instance.
     */
    val viewModel by lazy { ViewModelProviders.of(this)[StepByStepViewModel::class.java] }

    /**
     * Every lookup uses requireView, so this must run only after initView's layout is attached, or
     * requireView throws.
     */
    override fun initData(savedInstanceState: Bundle?) {
        mToolbarHelper?.setLeftText("步数")

        viewModel.getJkb()
        initWaveStep()
        viewModel.getGiveSteps()

        // A gift-step event re-fetches the given steps, and a count event re-reads today's record
        // into the wave.
        registerEventSimple(EVENT_GET_GIFT_STEP) { viewModel.getGiveSteps() }
        registerEventSimple(EVENT_PREFERENCE_COUNT) { initWaveStep() }


        // The invite layout uses the default start, and the others are given 800, 900, 1600 and
        // 2000 so they begin at different times.
        springLayouts.addAll(
            arrayListOf<SpringLayout?>(
                requireView().findViewById<SpringLayout>(R.id.springInvite)?.startSpringAnimation(),
                requireView().findViewById<SpringLayout>(R.id.springPackage)?.startSpringAnimation(800),
                requireView().findViewById<SpringLayout>(R.id.springGift)?.startSpringAnimation(900),
                requireView().findViewById<SpringLayout>(R.id.springRush)?.startSpringAnimation(1600),
                requireView().findViewById<SpringLayout>(R.id.springFunRun)?.startSpringAnimation(2000)
            )
        )


        requireView().findViewById<TextView>(R.id.tvInviteFriend).setOnClickListener {
            showShare()
        }

        // springPackage and tvOpenRedPackage both open the same daily red package dialog, just as
        // springInvite and tvInviteFriend both call showShare.
        requireView().findViewById<SpringLayout>(R.id.springPackage).setOnClickListener {
            dayPackage()
        }
        requireView().findViewById<SpringLayout>(R.id.springInvite).setOnClickListener {
            showShare()
        }
        requireView().findViewById<SpringLayout>(R.id.springRush).setOnClickListener {
            startParentBrotherFragmentByCheckLogin(
                MineRushThroughFragment.newInstance()
            )

        }
        requireView().findViewById<SpringLayout>(R.id.springFunRun).setOnClickListener {
            startParentBrotherFragmentByCheckLogin(
                MineFunRunFragment.newInstance()
            )

        }
        requireView().findViewById<SpringLayout>(R.id.springGift).setOnClickListener {
            startParentBrotherFragmentByCheckLogin(StepMyFriendFragment.newInstance("type_give"))
        }
        requireView().findViewById<TextView>(R.id.tvOpenRedPackage).setOnClickListener {
            dayPackage()
        }

        requireView().findViewById<TextView>(R.id.tvAboutJkb).setOnClickListener {
            startParentBrotherFragmentByCheckLogin(
                HtmlFragment.newInstance("关于JKB", "file:///android_asset/h5/aboutJKB.html")
            )
        }
        requireView().findViewById<TextView>(R.id.tvMyFriend).setOnClickListener {
            startParentBrotherFragmentByCheckLogin(StepMyFriendFragment.newInstance())
        }

        // On confirm, each red bag tile passes a fixed string pair to jkbToMoney: 0.3 with 50, 0.6
        // with 100, and 1.2 with 200, each tier doubling the previous pair. The dialog handed to
        // the callback may be null, hence the safe-call dismiss.
        requireView().findViewById<ExchangeView>(R.id.redBagOne).setOnClickListener {
            requireView().findViewById<ExchangeView>(R.id.redBagOne).showDialog {
                viewModel.jkbToMoney("0.3", "50")
                it?.dismiss()
            }
        }

        requireView().findViewById<ExchangeView>(R.id.redBagTwo).setOnClickListener {
            requireView().findViewById<ExchangeView>(R.id.redBagTwo).showDialog {
                viewModel.jkbToMoney("0.6", "100")
                it?.dismiss()
            }
        }

        requireView().findViewById<ExchangeView>(R.id.redBagThree).setOnClickListener {
            requireView().findViewById<ExchangeView>(R.id.redBagThree).showDialog {
                viewModel.jkbToMoney("1.2", "200")
                it?.dismiss()
            }
        }

        // The three lucky bags differ only in the amount given to RequestHelpFragment: 10, 30 and
        // 50.
        requireView().findViewById<ExchangeView>(R.id.luckyBagOne).setOnClickListener {
            startParentBrotherFragmentByCheckLogin(
                RequestHelpFragment.newInstance(10.00)
            )
        }

        requireView().findViewById<ExchangeView>(R.id.luckyBagTwo).setOnClickListener {
            startParentBrotherFragmentByCheckLogin(
                RequestHelpFragment.newInstance(30.00)
            )
        }

        requireView().findViewById<ExchangeView>(R.id.luckyBagThree).setOnClickListener {
            startParentBrotherFragmentByCheckLogin(
                RequestHelpFragment.newInstance(50.00)
            )
        }

        // A wave value of zero shows a toast and returns early, so the exchange dialog is never
        // built for an empty count.
        requireView().findViewById<TextView>(R.id.tvClickExchange).setOnClickListener {
            if (requireView().findViewById<WaveProgress>(R.id.waveView).value == 0) {
                context?.toast("可用步数不足，无法兑换")
                return@setOnClickListener
            }
            exchangeSteps()
        }


        // The JKB event copies MyApp.jkbEntity.jkb straight into tvJkb, while the user info event
        // asks the view model to reload JKB.
        registerEventSimple(EVENT_PREFERENCE_JKB) { requireView().findViewById<TextView>(R.id.tvJkb).text = MyApp.jkbEntity.jkb.toString() }
        registerEventSimple(EVENT_PREFERENCE_USER_INFO) { viewModel.getJkb() }

        // Posting the step count goes through the view model; its outcome comes back through the
        // stepResult observer below.
        registerEventSimple(EVENT_POST_CURRENT_STEP) {
            viewModel.postStep()
        }


        requireView().findViewById<TextView>(R.id.tvInviteCode)?.setOnClickListener {
            showInviteDialog()
        }

        // The continuousClick handler inflates a list layout, reads every count row from countDao
        // on the calling thread, and shows them in a RecyclerView inside a MaterialDialog. The
        // null parent means the layout's root params are not applied.
        mToolbarHelper?.getLeftView()?.setOnClickListener {

            continuousClick {
                val testLayout = LayoutInflater.from(mContext).inflate(R.layout.step_test_layout, null)
                val step = MyApp.appDatabase.countDao().loadAllCounts()
                testLayout.findViewById<RecyclerView>(R.id.stepRecycler).adapter = StepTestItemAdapter(step.toMutableList())
                testLayout.findViewById<RecyclerView>(R.id.stepRecycler).layoutManager = LinearLayoutManager(mContext)

                val baseDialog = MaterialDialog.Builder(requireActivity())
                    .customView(testLayout, true)
                baseDialog.build().show()
            }

        }


        // With the fragment as lifecycle owner, only a true result zeroes the wave; a false result
        // leaves the shown count unchanged.
        viewModel.stepResult.observe(this, Observer {
            if (it) {
                initStep()
            }

        })

    }

    /**
     * Once zeroed, the exchange guard refuses until initWaveStep writes a new count.
     */
    private fun initStep() {
        requireView().findViewById<WaveProgress>(R.id.waveView).setValue(0f)
    }

    /**
     * An invitationcode of "0" is taken as not yet bound and opens the bind dialog. The callback
     * returns false, with a toast, when the entered code equals the user's own id, and returns
     * true after bindInviteCode. Any other invitationcode is shown in a toast instead.
     */
    private val showInviteDialog: () -> Unit = {
        loginCheck {
            if (MyApp.userInfoEntity.invitationcode == "0") {
                val bindInviteCodeDialog = BindInviteCodeDialog()
                bindInviteCodeDialog.show(
                    requireActivity(),
                    ""
                ) { inviteCode ->

                    if (inviteCode == MyApp.userInfoEntity.id) {
                        toast("不能填写自己的邀请码")
                        false
                    } else {
                        viewModel.bindInviteCode(inviteCode)
                        true
                    }
                }


            } else {
                toast("您的邀请码已填写${MyApp.userInfoEntity.invitationcode}")
            }

        }
    }

    /**
     * Inflates a fresh view on each call but sets it on the single lazily built redPackageDialog,
     * so repeated opens reuse one AlertDialog. context!! throws if the fragment is detached.
     * Tapping the GIF converts generateJkbMoney() with "30" and closes; the close button only
     * dismisses.
     */
    private fun dayPackage() {

        loginCheck {
            val redPackageView = LayoutInflater.from(context).inflate(R.layout.dialog_red_package_day, null)
            redPackageView.findViewById<ImageView>(R.id.ivBg).setBackgroundResource(R.mipmap.ic_step_day_red_package_bg)
            // DiskCacheStrategy.NONE keeps this GIF out of Glide's disk cache.
            Glide.with(context!!)
                .asGif()
                .load(R.drawable.ic_step_day_red_package_open)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(redPackageView.findViewById<ImageView>(R.id.ivGif))
            redPackageView.findViewById<ImageView>(R.id.ivGif).setOnClickListener {
                viewModel.jkbToMoney(generateJkbMoney(), "30")
                redPackageDialog.dismiss()
            }
            redPackageView.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                redPackageDialog.dismiss()
            }
            redPackageDialog.setView(redPackageView)
            redPackageDialog.show()

        }

    }


    /**
     * Built on the first dayPackage call; the cast throws ClassCastException if context is not an
     * Activity. The transparent window background removes the default dialog frame behind the
     * custom image.
     */
    private val redPackageDialog: AlertDialog by lazy {
        val packageDialog = AlertDialog.Builder(context as Activity).create()
        packageDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        packageDialog
    }

    /**
     * The message divides the wave value by 100 as a float, so 2350 steps reads as 23.5 JKB. The
     * confirm handler reads the value again and passes it to getJkb as a string, so it uses
     * whatever the wave shows at that moment.
     */
    private fun exchangeSteps() {
        loginCheck {
            val baseDialog = MaterialDialog.Builder(context as Activity)
            baseDialog.title("兑换健康币")
                .content("兑换" + requireView().findViewById<WaveProgress>(R.id.waveView).value + "步为" + requireView().findViewById<WaveProgress>(R.id.waveView).value.toFloat() / 100 + "个JKB")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { dialog, _ ->
                    viewModel.getJkb(requireView().findViewById<WaveProgress>(R.id.waveView).value.toString())
                }.build().show()


        }

    }


    /**
     * Runs at setup and on each count event. It takes today's record from todayCountEntity, logs
     * its count and dayCount, shows count in the wave, then hands the same record to MyApp.update.
     */
    private fun initWaveStep() {
        val dayCount = todayCountEntity()

        ("读取:" + dayCount.count + "步" + " 今日步数:" + dayCount.dayCount + "步").debugLogInfo()


        requireView().findViewById<WaveProgress>(R.id.waveView).setValue(dayCount.count)

        //保存数据
        MyApp.update(dayCount)

    }

    /**
     * Navigation happens only inside the loginCheck block, so every caller of this helper shares
     * that gate.
     */
    private fun startParentBrotherFragmentByCheckLogin(fragment: SupportFragment) {
        loginCheck {
            startParentBrotherFragment(fragment)
        }
    }

    /**
     * Stops each spring animation collected in initData; null entries are skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        springLayouts.forEach {
            it?.onDestroy()
        }
    }


    /**
     * onResume and onPause only write debug log lines with fixed tags.
     */
    override fun onResume() {
        super.onResume()
        "youbu-onResume".debugLogInfo()
    }

    override fun onPause() {
        super.onPause()
        "youbu-onPause".debugLogInfo()
    }


}

/*
 * Shows the team income screen: the stored user's avatar and nickname, two member panels with
 * today and all-time counts, the combined group size, team income, experience progress and level.
 * initData fills placeholder values and fixed panel labels, asks the view model for team data, and
 * then observes groupInfo so that setGroupInfo writes each delivered MyTeamEntity into the views.
 * A user-info event redraws the header and either refetches team data or, when the stored user id
 * is empty, resets every panel from a default MyTeamEntity. The rule page, group detail and user
 * card open only through loginCheck.
 */
package com.jallanex.pedometer.ui.fragment.main

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.jallanex.common.kt.format
import com.jallanex.common.kt.gone
import com.jallanex.common.kt.registerEventSimple
import com.jallanex.common.kt.saveToPhone
import com.jallanex.libcore.base.BaseFragment
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.EVENT_PREFERENCE_USER_INFO
import com.jallanex.pedometer.app.kt.getUserLevel
import com.jallanex.pedometer.app.kt.showShare
import com.jallanex.pedometer.app.model.entity.MyTeamEntity
import com.jallanex.pedometer.app.utils.loginCheck
import com.jallanex.pedometer.ui.fragment.income.IncomeGroupInfoFragment
import com.jallanex.pedometer.ui.fragment.step.HtmlFragment
import com.jallanex.pedometer.ui.view.UserCardDialog
import com.jallanex.pedometer.viewModel.tab.IncomeViewModel

import me.yokeyword.fragmentation.SupportFragment

class IncomeFragment : BaseFragment() {
    /**
     * Holds the card dialog built by the latest showMyCard call; each call replaces it.
     */
    private var dialog: Dialog? = null
    /**
     * Created on first access and scoped to this fragment, so every read in this class uses one
     * IncomeViewModel and its groupInfo.
     */
    val viewModel: IncomeViewModel by lazy {
        ViewModelProviders.of(this).get(IncomeViewModel::class.java)

    }

    companion object {
        fun newInstance(): IncomeFragment {
            return IncomeFragment()
        }
    }

    override fun hasBackIcon(): Boolean {
        return false
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View {
        return inflater.inflate(R.layout.fragment_income, container, false)
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    /**
     * requireView is used throughout, so this must run after initView has returned the layout. The
     * placeholders from initUserLevelInfo and initGroupInfo stay until the observer registered at
     * the end receives a value.
     */
    override fun initData(savedInstanceState: Bundle?) {
        mToolbarHelper?.setLeftText("团队收益")
        initUserInfo()
        addLevelLayout()
        viewModel.getTeamInfo()
        requireView().findViewById<View>(R.id.ruleLayout).setOnClickListener {
            startParentBrotherFragmentByCheckLogin(
                HtmlFragment.newInstance(
                    "会员规则",
                    "file:///android_asset/h5/jkbRule.html"
                )
            )
        }
        requireView().findViewById<TextView>(R.id.tvGroupInfo).apply {
            setOnClickListener { startParentBrotherFragmentByCheckLogin(IncomeGroupInfoFragment.newInstance())   }
        }
        // On each user-info event the header is redrawn. An empty id zeroes the panels with
        // default values instead of requesting team data.
        registerEventSimple(this, EVENT_PREFERENCE_USER_INFO) {
            initUserInfo()
            if (MyApp.userInfoEntity.id.isEmpty()) {
                clearTeamInfo()
            } else {
                viewModel.getTeamInfo()
            }
        }
        requireView().findViewById<TextView>(R.id.tvUserInfoCard).apply {
            setOnClickListener { showMyCard() }
        }
        initUserLevelInfo()
        initGroupInfo()
        // The fragment is the lifecycle owner, so values arrive only while it is active, and the
        // latest value is delivered again when it becomes active.
        viewModel.groupInfo.observe(this, androidx.lifecycle.Observer<MyTeamEntity> {
            setGroupInfo(it)
        })

    }

    /**
     * A freshly constructed MyTeamEntity makes every panel show that entity's default values.
     */
    private fun clearTeamInfo() {
        setGroupInfo(MyTeamEntity())
    }

    /**
     * groupA and groupB contain the same child ids, so each lookup is scoped to its own panel
     * view. The today row uses the plain ids and the all-time row uses the Total ids.
     */
    private fun setGroupInfo(data: MyTeamEntity) {
        data.apply {
            requireView().findViewById<View>(R.id.groupA).apply {
                teamA.teamToday.apply {
                    findViewById<TextView>(R.id.tvInviteNum).text = teamA.teamToday.inviteNum
                    findViewById<TextView>(R.id.tvCashNum).text = teamA.teamToday.cashNum
                    findViewById<TextView>(R.id.tvPercentage).text = teamA.teamToday.cashMoney
                }
                teamA.teamAll.apply {
                    findViewById<TextView>(R.id.tvInviteNumTotal).text = this.inviteNum
                    findViewById<TextView>(R.id.tvCashNumTotal).text = this.cashNum
                    findViewById<TextView>(R.id.tvPercentageTotal).text = this.cashMoney
                }
            }

            requireView().findViewById<View>(R.id.groupB).apply {
                teamB.teamToday.apply {
                    findViewById<TextView>(R.id.tvInviteNum).text = teamB.teamToday.inviteNum
                    findViewById<TextView>(R.id.tvCashNum).text = teamB.teamToday.cashNum
                    findViewById<TextView>(R.id.tvPercentage).text = teamB.teamToday.cashMoney
                }
                teamB.teamAll.apply {
                    findViewById<TextView>(R.id.tvInviteNumTotal).text = this.inviteNum
                    findViewById<TextView>(R.id.tvCashNumTotal).text = this.cashNum
                    findViewById<TextView>(R.id.tvPercentageTotal).text = this.cashMoney
                }
            }
            // Group size is the sum of both groups' displayed invite totals
            val groupANum = requireView().findViewById<View>(R.id.groupA).findViewById<TextView>(R.id.tvInviteNumTotal).text.toString().toInt()
            val groupBNum = requireView().findViewById<View>(R.id.groupB).findViewById<TextView>(R.id.tvInviteNumTotal).text.toString().toInt()
            // For example, totals showing 3 and 5 give a group size of "8". The sum is read back
            // from the text just set, so it relies on inviteNum being an integer string.
            requireView().findViewById<TextView>(R.id.tvGroupNum).text = (groupANum + groupBNum).toString()
            requireView().findViewById<TextView>(R.id.tvGroupIncome).text = data.commMoney
            requireView().findViewById<TextView>(R.id.tvExperience).text = context?.format(R.string.income_head_extend_value, exp, lackExp)
            // The maximum is the experience gained plus the experience still lacking, so the fill
            // is the share of the current level reached. For example, exp 40 with lackExp 60 gives
            // max 100 and progress 40.
            requireView().findViewById<ProgressBar>(R.id.progressBar).let { probar ->
                probar.max = exp.toInt() + lackExp.toInt()
                probar.progress = exp.toInt()
            }
            // getUserLevel maps the level field to the displayed label.
            requireView().findViewById<TextView>(R.id.tvUserLevel).text = getUserLevel(data.level)
        }

    }


    /**
     * The dialog is built and shown only when loginCheck runs the block. Its callback passes what
     * it receives to saveToPhone under the given name.
     */
    private fun showMyCard() {
        loginCheck {
            dialog = UserCardDialog(requireActivity()) {
                requireActivity().saveToPhone(it, "我的名片")
            }
            dialog?.show()
        }

    }

    /**
     * Placeholder values shown until team data arrives. tvExperience formats 0 and 0 with the same
     * string resource that setGroupInfo uses.
     */
    private fun initUserLevelInfo() {
        requireView().findViewById<TextView>(R.id.tvExperience).text = context?.format(R.string.income_head_extend_value, 0, 0)
        requireView().findViewById<TextView>(R.id.tvGroupNum).text = "0"
        requireView().findViewById<TextView>(R.id.tvGroupIncome).text = "0"
    }

    /**
     * Sets fixed titles and bottom texts for both panels. Only group A keeps a share button wired
     * to showShare; group B's share view is hidden.
     */
    private fun initGroupInfo() {
        requireView().findViewById<View>(R.id.groupA).apply {
            findViewById<TextView>(R.id.tvGroupTitle).text = "成员"
            findViewById<TextView>(R.id.tvGroupLabel).text = ""
            findViewById<TextView>(R.id.tvGroupBottomLabel).text = "成功邀请好友，立享永久抽成"
            findViewById<TextView>(R.id.tvGroupBottomShare).apply {
                setOnClickListener { showShare() }
            }

        }

        requireView().findViewById<View>(R.id.groupB).apply {
            findViewById<TextView>(R.id.tvGroupTitle).text = "B组成员"
            findViewById<TextView>(R.id.tvGroupLabel).text = "(间接好友)"
            findViewById<TextView>(R.id.tvGroupBottomLabel).text = "免费升级推广主席，抽成提升至50%"
            findViewById<TextView>(R.id.tvGroupBottomShare).gone()
        }


    }


    /**
     * Inflates the level layout without a parent and appends it to level_group.
     */
    private fun addLevelLayout() {
        val levelView = LayoutInflater.from(context).inflate(R.layout.income_level_layout3, null)
        requireView().findViewById<LinearLayout>(R.id.level_group).addView(levelView)
    }

    /**
     * Reads the global MyApp.userInfoEntity, so it shows whatever is stored at call time. The
     * avatar shows the default icon while loading and on error, with a 500 ms cross-fade and 20 px
     * rounded corners.
     */
    private fun initUserInfo() {
        val userInfo = MyApp.userInfoEntity
        requireView().findViewById<TextView>(R.id.nickName).text = userInfo.nickname
        val ivUser = requireView().findViewById<ImageView>(R.id.incomeIvUser)
        Glide.with(ivUser)
            .load(MyApp.userInfoEntity.avatar)
            .transition(DrawableTransitionOptions.withCrossFade(500))
            .placeholder(R.mipmap.ic_user_default)
            .error(R.mipmap.ic_user_default)
            .transform(RoundedCorners(20))
            .into(ivUser)
    }

    /**
     * Public so navigation from this screen is gated the same way: startParentBrotherFragment is
     * called only inside loginCheck's block.
     */
    fun startParentBrotherFragmentByCheckLogin(fragment: SupportFragment) {
        loginCheck {
            startParentBrotherFragment(fragment)
        }
    }


}

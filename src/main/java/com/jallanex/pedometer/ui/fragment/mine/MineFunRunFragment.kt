/*
 * Builds the fun-run screen. It inflates the layout and fills the tomorrow, today and yesterday
 * panels with titles and placeholder text, then asks MineFunRunViewModel to load data and observes
 * its LiveData, sending each value to the matching panel. initTomorrowInfo builds the tomorrow
 * panel's BabushkaText once as nine pieces, and setTomorrow later replaces pieces by index, so the
 * two must agree on piece order. Sign-up goes through the view model, and a true signUpResult
 * hides the button and reloads the bag data. On destroy the view model is told to clean up and any
 * pending volume job is cancelled.
 */
package com.jallanex.pedometer.ui.fragment.mine

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jallanex.common.kt.goneWithAnim
import com.jallanex.common.kt.timeToZero
import com.jallanex.common.kt.titleToday
import com.jallanex.common.kt.titleTomorrow
import com.jallanex.common.kt.titleYesterday
import com.jallanex.common.kt.visible
import com.jallanex.libcore.base.BaseFragment
import com.jallanex.libcore.kt.pieceBuild
import com.jallanex.libcore.view.compose.BabushkaText
import com.jallanex.libcore.view.compose.EasyCountDownTextureView
import com.jallanex.libcore.view.compose.VerticalTwoTextView
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.model.entity.CommonResult
import com.jallanex.pedometer.app.model.entity.LuckBagEntity
import com.jallanex.pedometer.viewModel.mine.MineFunRunViewModel
import kotlinx.android.synthetic.main.fragment_mine_fun_run.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 全民趣跑页面
 */
class MineFunRunFragment : BaseFragment() {
    companion object {
        fun newInstance() = MineFunRunFragment()
    }

    /**
     * Created on first access and scoped to this fragment, so the click handler, the load calls
     * and every observer share one instance.
     */
    val viewModel by lazy {
        ViewModelProviders.of(this).get(MineFunRunViewModel::class.java)
    }

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_mine_fun_run, container, false)
    }

    /**
     * Order matters here: the tomorrow text must get its placeholder pieces before any observer
     * can call setTomorrow, which only replaces existing pieces. Load requests go out before the
     * observers are attached; LiveData still delivers an already-set value when observe is called,
     * because the observers use this fragment as lifecycle owner.
     */
    override fun initData(savedInstanceState: Bundle?) {
        mToolbarHelper?.setTitleText("全民趣跑")
        initTickerView()
        initTomorrowInfo("0", "0")
        tomorrowLayout.findViewById<TextView>(R.id.tvTomorrowTitle).text =
            titleTomorrow(resources.getString(R.string.mine_fun_tomorrow))
        tomorrowLayout.findViewById<EasyCountDownTextureView>(R.id.easyCountDownTextureView)
            .setTime(timeToZero())
        todayLayout.findViewById<TextView>(R.id.tvTodayTitle).text =
            titleToday(resources.getString(R.string.mine_fun_today))
        yesterdayLayout.findViewById<TextView>(R.id.tvYesterdayTitle).text =
            titleYesterday(resources.getString(R.string.mine_fun_yesterday))
        tvSignUp.setOnClickListener {
            viewModel.signUp()
        }
        viewModel.getLuckBag()
        viewModel.funRunBarInfo()
        // Only a true result starts the post-sign-up refresh; false is ignored.
        viewModel.signUpResult.observe(this, Observer {
            if (it)
                successSignUp()
        })
        // funRunLog and funRunResult both feed setFunRunLog; each LiveData's value type picks the
        // overload, so a String sets the shown text and a List<String> sets the character lists.
        viewModel.funRunLog.observe(this, Observer {
            setFunRunLog(it)
        })
        viewModel.funRunResult.observe(this, Observer {
            setFunRunLog(it)
        })
        viewModel.yesterdayBag.observe(this, Observer {
            setYesterday(it)
        })
        viewModel.todayBag.observe(this, Observer {
            setToday(it)
        })
        viewModel.tomorrowBag.observe(this, Observer {
            setTomorrow(it)
        })
        viewModel.yesterdayState.observe(this, Observer {
            setYesterdayState(it)
        })
        viewModel.todayState.observe(this, Observer {
            setTodayState(it)
        })
        viewModel.tomorrowState.observe(this, Observer {
            setTomorrowState(it)
        })
    }

    override fun hasToolbar() = true

    private fun setFunRunLog(log: String) {
        // 显示日志
        tickerView.text = log
    }

    /**
     * Spreads the list into the vararg setter, passing the strings in list order.
     */
    private fun setFunRunLog(logList: List<String>) {
        // 设置滚动字符列表
        val list = logList.toTypedArray()
        tickerView.setCharacterLists(*list)
    }

    private fun setYesterday(bag: LuckBagEntity) {
        yesterdayLayout.findViewById<VerticalTwoTextView>(R.id.vYesterdayTotalMoney)
            .setTopText(bag.signAmount.toString())
        yesterdayLayout.findViewById<VerticalTwoTextView>(R.id.vYesterdayTotalPerson)
            .setTopText(bag.signPeopleNum.toString())
    }

    /**
     * expectMoney and currentTargetNum are passed as they are, while the two counts are converted
     * with toString.
     */
    private fun setToday(bag: LuckBagEntity) {
        todayLayout.findViewById<VerticalTwoTextView>(R.id.vTvTotalMoney)
            .setTopText(bag.signAmount.toString())
        todayLayout.findViewById<VerticalTwoTextView>(R.id.vTvTotalPerson)
            .setTopText(bag.signPeopleNum.toString())
        todayLayout.findViewById<VerticalTwoTextView>(R.id.vTvExpectMoney)
            .setTopText(bag.expectMoney)
        todayLayout.findViewById<VerticalTwoTextView>(R.id.vTvReachStandardNum)
            .setTopText(bag.currentTargetNum)
    }

    /**
     * The indices match the pieces added in initTomorrowInfo. Index 0 is the total amount, 3 the
     * step count, 6 the sign-up count, and 8 the multiplier text, which signMoney replaces. Adding
     * or reordering pieces there shifts these indices. display() re-renders the text after the
     * replacements.
     */
    private fun setTomorrow(bag: LuckBagEntity) {
        tomorrowLayout.findViewById<BabushkaText>(R.id.tvTomorrowInfo).run {
            replacePieceAt(0, pieceBuild(bag.signAmount.toString(), Color.RED, 1.0f))
            replacePieceAt(3, pieceBuild(bag.targetSteps, Color.RED, 0.5f))
            replacePieceAt(6, pieceBuild(bag.signPeopleNum.toString(), Color.RED, 0.5f))
            replacePieceAt(8, pieceBuild(bag.signMoney.toString(), Color.GRAY, 0.5f))
            display()
        }
    }

    private fun setYesterdayState(bag: CommonResult) {
        yesterdayLayout.findViewById<TextView>(R.id.tvYesterdayLabel).text = bag.desc
    }

    private fun setTodayState(bag: CommonResult) {
        todayLayout.findViewById<TextView>(R.id.tvTodayLabel).text = bag.desc
    }

    private fun setTomorrowState(bag: CommonResult) {
        // Compares against the exact status text; any other desc hides the button with an
        // animation.
        if (bag.desc == "未报名") { // 未报名需要显示按钮
            tomorrowLayout.findViewById<TextView>(R.id.tvSignUp).visible()
        } else {
            goneWithAnim(tomorrowLayout.findViewById<TextView>(R.id.tvSignUp))
        }
    }

    /**
     * Hides the button at once, without waiting for a new tomorrow status, then reloads the bag
     * data and calls getJkb.
     */
    private fun successSignUp() { // 报名后不可见
        goneWithAnim(tvSignUp)
        viewModel.getLuckBag()
        viewModel.getJkb()
    }

    /**
     * 初始化信息
     * 格式为：money福袋总额\n收集steps步数即可瓜分福袋\n福袋余额=报名人数(num)x0.05
     */
    private fun initTomorrowInfo(money: String, num: String, steps: String = "5000") {
        // Adds nine pieces, indices 0 to 8. For example, initData passes money "0" and num "0", so
        // pieces 0 and 6 start as "0" and piece 3 as the default "5000" until setTomorrow replaces
        // them. Calling this a second time would append nine more pieces and push the indices
        // setTomorrow relies on out of line.
        tomorrowLayout.findViewById<BabushkaText>(R.id.tvTomorrowInfo).run {
            addPiece(pieceBuild(money, Color.RED, 1.0f))
            addPiece(pieceBuild("福袋总额\n", Color.BLACK, 0.7f))
            addPiece(pieceBuild("收集", Color.GRAY, 0.5f))
            addPiece(pieceBuild(steps, Color.RED, 0.5f))
            addPiece(pieceBuild("步数即可瓜分福袋\n", Color.GRAY, 0.5f))
            addPiece(pieceBuild("福袋余额=报名人数(", Color.GRAY, 0.5f))
            addPiece(pieceBuild(num, Color.RED, 0.5f))
            addPiece(pieceBuild(")x", Color.GRAY, 0.5f))
            addPiece(pieceBuild("0.05", Color.GRAY, 0.5f))
            display()
        }
    }

    /**
     * Holds the delayed volume reset launched in volumeUpdate, so onDestroy can cancel it.
     */
    var volumeJob: Job? = null

    private fun initTickerView() {
        // Uses the same text for both character lists and for the shown text, so the ticker has a
        // defined start state before any log arrives.
        tickerView.setCharacterLists("瓜分奖池", "瓜分奖池")
        tickerView.text = "瓜分奖池"
    }

    private fun volumeUpdate() {
        // 更新音量
        ivEnVolume.updateVolumeValue(100)
        // 800ms后音量归零
        volumeJob = GlobalScope.launch(Dispatchers.Main) {
            delay(800)
            ivEnVolume.updateVolumeValue(0)
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Cancelling volumeJob stops a pending reset from touching ivEnVolume after the fragment is
     * gone. The view model's own onDestroy is also called here.
     */
    override fun onDestroy() {
        super.onDestroy()

        viewModel.onDestroy()
        volumeJob?.cancel()
    }
}

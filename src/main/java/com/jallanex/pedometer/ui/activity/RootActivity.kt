/*
 * Hosts the main screen, keeps the step-count service started and bound, checks for app updates,
 * and turns event-bus events into login, register and share dialogs. Each login or register event
 * builds a fresh dialog whose callback sends the user's input to PhoneViewModel or starts WeChat
 * login. LiveData results from the view models then replace MyApp.userInfoEntity and close the
 * matching dialog. Event handlers and the service binding set up in onCreate are released in
 * onDestroy.
 */
package com.jallanex.pedometer.ui.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jallanex.common.kt.registerEventSimple
import com.jallanex.common.kt.unregister
import com.jallanex.libcore.http.HttpConfig
import com.jallanex.libcore.kt.socialShare
import com.jallanex.libcore.util.SocialUtil
import com.jallanex.libcore.view.dialog.BottomDialog
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.service.StepCountService
import com.jallanex.pedometer.app.utils.loginCheck
import com.jallanex.pedometer.ui.fragment.MainFragment
import com.jallanex.pedometer.ui.view.dialog.LoginView
import com.jallanex.pedometer.ui.view.dialog.RegisterView
import com.jallanex.pedometer.viewModel.CountModel
import com.jallanex.pedometer.viewModel.PhoneViewModel
import com.jallanex.pedometer.viewModel.RootViewModel
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppWakeUpAdapter
import com.fm.openinstall.model.AppData
import com.jallanex.common.kt.debugLogInfo
import com.jallanex.pedometer.app.kt.EVENT_BIND_WX
import com.jallanex.pedometer.app.kt.EVENT_SHOW_BOTTOM_DIALOG
import com.jallanex.pedometer.app.kt.EVENT_SHOW_LOGIN_DIALOG
import com.jallanex.pedometer.app.kt.EVENT_SHOW_REGISTER_DIALOG
import com.umeng.message.PushAgent
import com.xuexiang.xupdate.XUpdate
import me.yokeyword.fragmentation.SupportActivity
import me.yokeyword.fragmentation.anim.DefaultNoAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import net.brivoza.socialhelper.callback.SocialLoginCallback
import net.brivoza.socialhelper.entities.ThirdInfoEntity

class RootActivity : SupportActivity() {

    /**
     * Only observed to log step updates.
     */
    private val countModel: CountModel by lazy {
        ViewModelProviders.of(this).get(CountModel::class.java)
    }

    /**
     * Same provider and class as rootViewModel, so both fields resolve to one RootViewModel
     * instance for this activity.
     */
    val viewModel: RootViewModel by lazy { ViewModelProviders.of(this).get(RootViewModel::class.java) }

    private val rootViewModel: RootViewModel by lazy { ViewModelProviders.of(this).get(RootViewModel::class.java) }

    private lateinit var bottomDialog:BottomDialog

    internal val phoneViewModel: PhoneViewModel by lazy { ViewModelProviders.of(this).get(PhoneViewModel::class.java) }

    /**
     * Shared by onCreate and onNewIntent so wake-up data reaches MyApp.installData whether the
     * activity is new or reused.
     */
    private var wakeUpAdapter: AppWakeUpAdapter = object : AppWakeUpAdapter() {
        override fun onWakeUp(appData: AppData) {
            MyApp.installData = appData
            "OpenInstall $appData".debugLogInfo()
        }
    }

    /**
     * Replaced each time the login event fires; the observers below close whichever instance is
     * current.
     */
    internal var loginView: LoginView? = null

    internal var registerView: RegisterView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets content draw under the status bar; dark status-bar icons are requested only
            // from API 23, otherwise no extra flag is added.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
            window.statusBarColor = (Color.TRANSPARENT)
        }
        setContentView(R.layout.activity_root)
        OpenInstall.getWakeUp(intent, wakeUpAdapter)
        PushAgent.getInstance(this).onAppStart()

        // Skips loading when a restored MainFragment already exists, so recreation does not stack
        // a second one.
        if (findFragment(MainFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance())

        }

        // From API 26 the service is started as a foreground service, which obliges it to call
        // startForeground soon after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(Intent(this, StepCountService::class.java))
        } else {
            startService(Intent(this, StepCountService::class.java))
        }
        // Binding is what registers the sensor, through the connection callback below.
        setupService()

        appUpdate()

        countModel.countEntity.observe(this, Observer {
            "observe步数:$it".debugLogInfo()
        })

        registerEventSimple(EVENT_BIND_WX) {
            bindWx()
        }

        //登录dialog
        registerEventSimple(EVENT_SHOW_LOGIN_DIALOG) {
            // Type 1 requests a code for the phone number, 2 checks the entered code, 3 starts
            // WeChat login; any other type is ignored.
            loginView = LoginView(this) { type, content ->
                when (type) {
                    1 -> phoneViewModel.getPhoneCode(content)
                    2 -> phoneViewModel.validateCode(content)
                    3 -> bindWx()
                }
            }
        }

        registerEventSimple(EVENT_SHOW_REGISTER_DIALOG) {
            registerView = RegisterView(this) { type, content ->
                when (type) {
                    1 -> phoneViewModel.getPhoneCode(content)
                    2 -> {
                        // Content carries two values joined by '%': "a%b" splits into "a" and "b",
                        // which go to bindPwd in that order.
                        with(content.split("%")) {
                            phoneViewModel.bindPwd(this[0], this[1])
                        }
                    }
                }
            }
        }

        registerEventSimple(EVENT_SHOW_BOTTOM_DIALOG) {
            // Without a user id this posts the login event instead, so the share sheet opens only
            // for logged-in users, with their id as invite code.
            loginCheck {
                show(inviteCode = MyApp.userInfoEntity.id)
            }
        }

        // Only a false value acts, closing the login dialog if one exists.
        rootViewModel.dialogShouldShow.observe(this, Observer {
            if (!it) {
                loginView?.closeDialog()
            }
        })

        // Successful password binding replaces the global user entity before the register dialog
        // closes.
        phoneViewModel.pwdResult.observe(this, Observer {
            MyApp.userInfoEntity = it
            registerView?.closeDialog()
        })

        phoneViewModel.validateCodeResult.observe(this, Observer {
            MyApp.userInfoEntity = it
            loginView?.closeDialog()
        })

    }

    /**
     * Queries the version endpoint under HttpConfig.BASE_URL and allows the download to continue
     * in the background.
     */
    private fun appUpdate() {
        XUpdate.newBuild(this)
            .updateUrl("${HttpConfig.BASE_URL}bububao/getversion?msg=android")
            .supportBackgroundUpdate(true)
            .build().update()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultNoAnimator()

    private var isBind: Boolean = false
    private fun setupService() {
        // BIND_AUTO_CREATE表示activity与service绑定后自动创建service
        Intent(this, StepCountService::class.java).let {
            // Records whether binding succeeded so onDestroy unbinds only a connection that
            // exists.
            isBind = bindService(it, conn, Context.BIND_AUTO_CREATE)
            startService(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isBind) unbindService(conn)
        // Removes the event handlers registered in onCreate.
        unregister(this)
    }

    /**
     * Handles wake-up links that arrive while the activity already exists.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        OpenInstall.getWakeUp(intent, wakeUpAdapter)
    }

    /**
     * Builds a new dialog on every call and overwrites bottomDialog, which share later dismisses.
     * Only the WeChat invite (type 4) passes imgUrl; moments (5) and QQ (1) send an empty URL.
     */
    private fun show(imgUrl: String = "", inviteCode: String = "") {

        val bottomView = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_share, null)

        bottomDialog = BottomDialog.Builder(this)
            .isCancelable(true)
            .isBackCancelable(true)
            .view(bottomView)
            .build()

        bottomDialog.show()

        bottomView.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            bottomDialog.dismiss()
        }

        bottomView.findViewById<View>(R.id.invite_wx).setOnClickListener {
            share(this, 4, imgUrl, inviteCode)
        }

        bottomView.findViewById<View>(R.id.share_moments).setOnClickListener {
            share(this, 5, "", inviteCode)
        }

        bottomView.findViewById<View>(R.id.invite_qq).setOnClickListener {
            share(this, 1, "", inviteCode)
        }
    }

    private fun share(activity: Activity, type: Int, url: String, code: String) {
        // The callback closes the share sheet.
        activity.socialShare(type, url, code) {
            bottomDialog.dismiss()
        }
    }

    //微信登录成功信息
    internal fun bindWx() {
        // On success the WeChat info, when present, is posted to rootViewModel; login errors are
        // ignored.
        SocialUtil.getSocialHelper().loginWX(this, object : SocialLoginCallback {
            override fun loginSuccess(info: ThirdInfoEntity) {
                info.wxInfo?.apply {
                    rootViewModel.postInfo(this)
                }
            }

            override fun socialError(msg: String) {}
        })
    }

    private val conn = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {}

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            (binder as? StepCountService.StepBind)?.service?.registerSensor()
        }
    }
}

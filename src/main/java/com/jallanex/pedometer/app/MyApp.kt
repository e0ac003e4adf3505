/*
 * Application class that sets up app-wide services in a fixed order: MultiDex and ContextHolder in
 * attachBaseContext, then OpenInstall (main process only), Umeng analytics and push, XUpdate, an
 * OpenInstall install-data callback, the Room step database and, in debug builds, LeakCanary. Its
 * companion object holds process-wide state that other code reads through MyApp: preference-backed
 * user, jkb and install data, the last saved step count, and the database. appDatabase is
 * lateinit, so update and every DAO call must wait until onCreate has built it.
 */
package com.jallanex.pedometer.app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import androidx.multidex.MultiDex
import androidx.room.Room
import com.jallanex.libcore.base.ContextHolder
import com.jallanex.libcore.http.OKHttpUpdateHttpService
import com.jallanex.common.kt.debugLogInfo
import com.jallanex.libcore.kt.toast
import com.jallanex.libcore.util.preference.BeanPreference
import com.jallanex.libcore.util.preference.IntPreference
import com.jallanex.pedometer.BuildConfig
import com.jallanex.pedometer.app.model.entity.JkbEntity
import com.jallanex.pedometer.app.model.entity.UserInfo
import com.jallanex.pedometer.app.step.dao.AppDatabase
import com.jallanex.pedometer.app.step.dao.CountEntity
import com.jallanex.pedometer.app.step.dao.migration_2_3
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppInstallAdapter
import com.fm.openinstall.model.AppData
import com.squareup.leakcanary.LeakCanary
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.entity.UpdateError
import com.xuexiang.xupdate.listener.OnUpdateFailureListener

class MyApp : Application() {
    companion object {
        /**
         * Each delegate stores its value through the preference helpers, so assignments persist
         * across restarts.
         */
        var jkbEntity by BeanPreference(JkbEntity())
        var userInfoEntity by BeanPreference(UserInfo())
        var installData by BeanPreference(AppData())
        var lastSaveSteps by IntPreference
        lateinit var appDatabase: AppDatabase

        @Synchronized
        fun update(countEntity: CountEntity) {
            appDatabase.countDao().insertCount(countEntity)
            "更新步数:$this".debugLogInfo()
        }
    }

    /**
     * Runs before onCreate, so MultiDex is installed and ContextHolder has a context before any
     * service below is initialized.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        base?.let {
            MultiDex.install(it)
            ContextHolder.init(it)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // OpenInstall.init runs only in the process whose name equals the package name; the other
        // calls in onCreate run in every process.
        if (isMainProcess()) {
            OpenInstall.init(this);
        }
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng",
            UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        val mPushAgent = PushAgent.getInstance(this)
        //注册推送服务
        mPushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String?) {
                "友盟注册成功:${deviceToken}".debugLogInfo()
            }

            override fun onFailure(s: String?, s1: String?) {
                "友盟注册失败:${s}".debugLogInfo()
            }
        })
        initUpdate()
        // The callback stores the install data into installData, which persists it through
        // BeanPreference.
        OpenInstall.getInstall(object : AppInstallAdapter() {
            override fun onInstall(appData: AppData) {
                installData = appData
                "OpenInstall $appData".debugLogInfo()
            }
        })
        // allowMainThreadQueries lets the synchronous DAO helpers such as todayCountEntity run
        // from the UI thread; migration_2_3 moves an existing version 2 database to version 3.
        appDatabase = Room.databaseBuilder(
            this,
            AppDatabase::class.java, "cali_pedometer.db"
        ).addMigrations(migration_2_3).allowMainThreadQueries().build()
        // The database is built before this check, so returning early in the LeakCanary analyzer
        // process still leaves appDatabase initialized.
        if (BuildConfig.DEBUG) {
            // 此处进行LeakCanary安装
            if (LeakCanary.isInAnalyzerProcess(this)) {
                return
            }
            LeakCanary.install(this);
        }
    }

    /**
     * 初始化应用版本更新
     */
    private fun initUpdate() {
        // Update failures are shown as a toast, except CHECK_NO_NEW_VERSION, which stays silent.
        XUpdate.get()
            .debug(true)//开启debug,可以看到更多请求，下载等的日志
            .isWifiOnly(false)
            .isGet(true)//使用get请求检查版本
            .isAutoMode(false)//非自动模式
            .setOnUpdateFailureListener(OnUpdateFailureListener { error ->
                if (error.code != UpdateError.CHECK_NO_NEW_VERSION) error.toString().toast()
            }) //设置版本更新出错的监听
            .supportSilentInstall(true)
            .setIUpdateHttpService(OKHttpUpdateHttpService())//实现网络请求功能
            .init(this)
    }

    //判断是否是主进程
    private fun isMainProcess(): Boolean {
        // Walks the running processes until one has this pid and returns false if none matches;
        // the main process is the one named after the package.
        val pid = Process.myPid()
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcessList = activityManager.runningAppProcesses
        val iterator = appProcessList.iterator()
        var runningAppProcessInfo: ActivityManager.RunningAppProcessInfo
        do {
            if (!iterator.hasNext()) {
                return false
            }
            runningAppProcessInfo = iterator.next()
        } while (runningAppProcessInfo.pid != pid)
        return applicationInfo.packageName == runningAppProcessInfo.processName
    }

}

/*
 * Runs as a foreground service that turns step readings into today's saved record and an updated
 * notification. Readings come from the hardware step counter through onSensorChanged or, when
 * there is none, from StepDetector calling countStep. Both paths set steps and go through
 * saveSteps, which throttles writes to MyApp.update. onCreate must build the notification before
 * any save, because notifyStep reuses its builder and manager. Each onStartCommand registers the
 * sensor and receiver and schedules an alarm that starts the service again, and onDestroy undoes
 * the registrations.
 */
package com.jallanex.pedometer.app.service

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.jallanex.common.constant.EventSimple
import com.jallanex.common.kt.debugLogInfo
import com.jallanex.common.kt.post
import com.jallanex.libcore.util.preference.LongPreference
import com.jallanex.pedometer.R
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.EVENT_POST_CURRENT_STEP
import com.jallanex.pedometer.app.kt.EVENT_PREFERENCE_COUNT
import com.jallanex.pedometer.app.kt.todayCountEntity
import com.jallanex.pedometer.app.kt.tomorrowMillisLong
import com.jallanex.pedometer.app.receiver.MyReceiver
import com.jallanex.pedometer.app.step.accelerometer.StepCountListener
import com.jallanex.pedometer.app.step.accelerometer.StepDetector
import com.jallanex.pedometer.ui.activity.RootActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 *
 * ```
 * 描述：步数录入服务
 * 第一：获取记步传感器，手机计步-默认实现
 * 第二：广播接收器-接收关机广播，接收日期变化广播
 * 第三：服务死掉在启动，使用AlarmManager 实现
 * ```
 */
class StepCountService : Service(), SensorEventListener, StepCountListener {

    /**
     * 当前系统的计步值
     */
    private var steps = 0

    //最后一次保存的时间
    private var lastSaveTime by LongPreference

    /**
     * Set by notification() from onCreate; notifyStep reads them, so a save before onCreate would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var mBuilder: NotificationCompat.Builder
    private lateinit var mNotification: Notification
    private lateinit var mNotificationManager: NotificationManager

    override fun onBind(intent: Intent?): IBinder? {
        // Returns a new binder on each bind; clients read its service field to call this instance
        // directly, for example registerSensor or notifyStep.
        return StepBind()
    }

    inner class StepBind : Binder() {
        val service: StepCountService = this@StepCountService
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * The hardware counter reports a running total, so steps is replaced rather than added to; a
     * null event is ignored.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        event?.let {
            // Android系统从开机开始计步，下次开机初始值为0
            steps = event.values[0].toInt()
            saveSteps()
        }
    }

    /**
     * Without a step counter, StepDetector calls this once per step; the step is added to steps as
     * the step counter's total would grow, and goes through the same save path.
     */
    override fun countStep(timeInterval: Long) {
        // Each call adds exactly one step; the timeInterval argument is not used.
        steps++
        saveSteps()
    }

    // Accelerometer step detection, registered only when there is no step counter.
    private val stepDetector = StepDetector()

    /**
     * Writes only when steps exceed the last saved value by more than OFFSET_STEPS, or when steps
     * is positive and more than OFFSET_TIME ms have passed since lastSaveTime. With lastSaveSteps
     * at 100, steps of 111 saves at once, while 105 waits until 5000 ms have passed. Each save
     * updates both marks, refreshes the notification and posts EVENT_PREFERENCE_COUNT.
     */
    private fun saveSteps() {
        "系统步数:$steps".debugLogInfo()
        //条件限制
        if (steps > MyApp.lastSaveSteps + OFFSET_STEPS ||
            (steps > 0 && System.currentTimeMillis() > lastSaveTime + OFFSET_TIME)
        ) {
            //保存
            val entity = todayCountEntity()
            //系统计步值
            entity.systemCount = steps
            //重新赋值
            lastSaveTime = System.currentTimeMillis()
            // Kept on MyApp so that clearCountInfo can reset it to 0 after the hardware total
            // starts over; otherwise small totals could only be saved through the time threshold.
            MyApp.lastSaveSteps = steps
            MyApp.update(entity)
            "保存步数-：$entity".debugLogInfo()
            // The notification shows today's steps.
            notifyStep()
            //刷新界面
            post(EventSimple(EVENT_PREFERENCE_COUNT))
        }
    }

    /**
     * A single receiver instance, registered in onStartCommand and unregistered in onDestroy.
     */
    private val broadcastReceiver = MyReceiver()

    /**
     * Runs on every start request, so registration and alarm scheduling repeat each time.
     * registerSensor runs in a launched coroutine, so on a first start sensorManager may still be
     * null at the flush below, and the safe call then skips it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        "start 服务".debugLogInfo()
        //发送当前步数事件
        post(EventSimple(EVENT_POST_CURRENT_STEP))

        //在协程中注册传感器监听
        GlobalScope.launch {
            //添加步数监听
            registerSensor()
        }

        //flush 传感器缓存的数据
        sensorManager?.flush(this)

        //添加广播接收
        registerBroadcastReceiver()

        //定时服务重启
        val nextUpdate =
            min(tomorrowMillisLong(), System.currentTimeMillis() + TIME_RESTART)
        // The alarm time is the earlier of tomorrowMillisLong() and one minute from now
        // (TIME_RESTART is 60000 ms): if tomorrowMillisLong() is 30 s away, the alarm fires then
        // instead of after 60 s.
        val am = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // From Android O a service started from the background must be a foreground service, so
        // the alarm uses getForegroundService there; the startForeground call made from onCreate
        // meets that requirement.
        val pi: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(
                applicationContext,
                2,
                Intent(this, StepCountService::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getService(
                applicationContext,
                2,
                Intent(this, StepCountService::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        // RTC alarms do not wake the device. Because the PendingIntent has the same request code
        // and intent each time, every start replaces the earlier alarm rather than adding another.
        am.set(AlarmManager.RTC, nextUpdate, pi)
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    /**
     * 注册两个广播
     */
    private fun registerBroadcastReceiver() {
        //注册两个广播
        val filter = IntentFilter()
        // Both actions go to MyReceiver, which handles only these two.
        filter.addAction(Intent.ACTION_SHUTDOWN)
        filter.addAction(Intent.ACTION_DATE_CHANGED)
        //广播接收器注册
        registerReceiver(broadcastReceiver, filter)
    }

    /**
     * 注册传感器监听
     */
    fun registerSensor() {
        //获取传感器管理器
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        sensorManager?.run {
            // The step counter is preferred; getDefaultSensor returns null on devices that lack
            // one.
            val stepCounter = getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            if (stepCounter == null) {
                // No step counter: count with the accelerometer, going on from today's saved
                // systemCount. Registering the same listener again adds no second registration.
                if (steps == 0) steps = todayCountEntity().systemCount
                // StepDetector reports each step it detects back through countStep.
                stepDetector.initListener(this@StepCountService)
                // The accelerometer is sampled at SENSOR_DELAY_GAME, faster than the counter's
                // SENSOR_DELAY_NORMAL.
                registerListener(stepDetector, getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME)
                return
            }
            // The fourth argument is the maximum report latency in microseconds, so the counter
            // may batch its readings; the flush in onStartCommand asks for batched ones early.
            this.registerListener(
                this@StepCountService,
                stepCounter,
                SensorManager.SENSOR_DELAY_NORMAL,
                MICROSECONDS_IN_ONE_MINUTE * 5
            )
        }
    }

    //获取传感器服务
    private var sensorManager: SensorManager? = null

    companion object {
        // 自定义偏移值
        private const val OFFSET_STEPS = 10
        /**
         * In milliseconds, compared against System.currentTimeMillis in saveSteps.
         */
        private const val OFFSET_TIME = 5 * 1000
        //系统的常驻通知
        private const val NOTIFY_STEP_ID = 100
        // 重启时间
        private const val TIME_RESTART = 60 * 1000
        private const val MICROSECONDS_IN_ONE_MINUTE = 60 * 60 * 1000

    }

    override fun onCreate() {
        super.onCreate()
        "create 服务".debugLogInfo()
        // startForeground must come soon after a foreground start. Called here, before any
        // reading can be saved, so the fields notifyStep uses are set first.
        notification()
    }

    /**
     * Pairs with registerReceiver and registerSensor in onStartCommand.
     */
    override fun onDestroy() {
        // Both listeners are unregistered whichever detection mode was in use.
        super.onDestroy()
        "destroy 服务".debugLogInfo()
        //注销广播接收器
        unregisterReceiver(broadcastReceiver)
        sensorManager?.unregisterListener(this)
        sensorManager?.unregisterListener(stepDetector)
    }

    /******************************************** 通知相关*************************************************** */

    /**
     * 使用通知 添加常驻通知
     */
    private fun notification() {
        // Called once from onCreate. It sets mNotificationManager before createNotificationChannel
        // uses it, so this order matters.
        mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "StepCountService"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels are required from Android O onward.
            createNotificationChannel(channelId, "步数统计通知")
        }
        mBuilder =
            NotificationCompat.Builder(this, channelId)
        // This first view has only a click handler; notifyStep later replaces it with a view that
        // also shows the count.
        val remoteView =
            RemoteViews(packageName, R.layout.notification_layout)
        mBuilder.setContentTitle(resources.getString(R.string.app_name))
        mBuilder.setSmallIcon(R.mipmap.ic_app_you_bu)
        mBuilder.setContentText("今日步数")
        mBuilder.setCustomContentView(remoteView)
        mBuilder.setContentIntent(getDefaultIntent(2))
        mBuilder.setWhen(System.currentTimeMillis())
        mBuilder.priority = 3
        mBuilder.setAutoCancel(false)
        mBuilder.setOngoing(true)
        mNotification = mBuilder.build()
        /**
         * 修改通知界面.
         */
        val intent = Intent(this, RootActivity::class.java)
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        remoteView.setOnClickPendingIntent(R.id.notification_layout, pendingIntent)
        // Puts the service in the foreground under NOTIFY_STEP_ID; notifyStep posts under the same
        // id, so it updates this notification in place.
        startForeground(
            NOTIFY_STEP_ID,
            mNotification
        )
        "initNotification()".debugLogInfo()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String) {
        // Uses IMPORTANCE_NONE; creating a channel whose id already exists changes nothing, so
        // repeated service starts reuse it.
        val channel = NotificationChannel(
            channelId, channelName,
            NotificationManager.IMPORTANCE_NONE
        )
        channel.lightColor = Color.BLUE
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        mNotificationManager.createNotificationChannel(channel)
    }

    /*
 * 更新通知栏内容
 */
    fun notifyStep() {
        // The count comes from today's stored entity through todayCountEntity, not from the steps
        // field.
        val text = "今日步数" + todayCountEntity().dayCount
        mBuilder.setContentText(text)
        // The custom view hides the content text, so a fresh one shows the count and opens the app.
        val remoteView = RemoteViews(packageName, R.layout.notification_layout)
        remoteView.setTextViewText(R.id.notifyStep, text)
        remoteView.setOnClickPendingIntent(R.id.notification_layout,
            PendingIntent.getActivity(this, 0, Intent(this, RootActivity::class.java), PendingIntent.FLAG_CANCEL_CURRENT))
        mBuilder.setCustomContentView(remoteView)
        mNotification = mBuilder.build()
        // Uses the same id as startForeground, so this replaces the ongoing notification instead
        // of adding a second one.
        mNotificationManager.notify(NOTIFY_STEP_ID, mNotification)
    }

    /**
     * Builds a content intent around an empty Intent, passing flags straight through to
     * getActivity.
     */
    private fun getDefaultIntent(flags: Int): PendingIntent {
        return PendingIntent.getActivity(this, 1, Intent(), flags)
    }
}

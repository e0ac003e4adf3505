/*
 * Robolectric tests of StepCountService. Step-counter readings sent through the shadow
 * SensorManager become today's row in the database, the wave value and the step notification. The
 * tests also cover counter resets, boot, shutdown and date-change broadcasts, opening a version-2
 * database, and the accelerometer fallback. startService() must run before read(), since events
 * reach only listeners the service has already registered, and running keeps the controller for
 * service and destroy().
 */
package com.jallanex.pedometer

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.hardware.Sensor
import android.hardware.SensorManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.jallanex.libcore.base.SP_DEFAULT_NAME
import com.jallanex.libcore.view.wave.WaveProgress
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.kt.todayString
import com.jallanex.pedometer.app.kt.yesterdayString
import com.jallanex.pedometer.app.service.StepCountService
import com.jallanex.pedometer.app.step.dao.CountEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class StepsTest : AppTest() {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val sensors get() = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    private val dao get() = MyApp.appDatabase.countDao()
    private lateinit var running: ServiceController<StepCountService>
    private val service get() = running.get()

    /** Starts the service as the system would, with [sensor] on the device, once it listens. */
    private fun startService(sensor: Int = Sensor.TYPE_STEP_COUNTER): Sensor {
        // The sensor is added before the service is created, so the service finds it when it
        // registers.
        val s = ShadowSensor.newInstance(sensor).also { sensors.addSensor(it) }
        running = Robolectric.buildService(StepCountService::class.java).create().startCommand(0, 1)
        // The listener is not registered at once, so this waits until the shadow manager reports
        // one.
        waitUntil { sensors.getListeners().isNotEmpty() }
        return s
    }

    /**
     * Each value goes out as its own event in values[0], with an idle after each so that
     * main-thread work runs between readings.
     */
    private fun read(sensor: Sensor, vararg values: Float) = values.forEach {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(it, 0f, 0f)).build())
        idle()
    }

    private fun today() = dao.queryCountByDate(todayString())!!
    private fun wave() = activity.findViewById<WaveProgress>(R.id.waveView).value
    /** The step text that the posted notification's custom view shows. */
    private fun notice() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(100)
        .contentView.apply(app, FrameLayout(app)).findViewById<TextView>(R.id.notifyStep).text.toString()

    private fun row(date: String, zero: Int, clear: Int, system: Int) =
        CountEntity(date, zero).apply { clearCount = clear; systemCount = system }

    @Test
    fun readingsBecomeTodaysRowTheWaveAndTheNotification() {
        launch()
        val counter = startService()
        assertEquals("今日步数", shadowOf(service).lastForegroundNotification.extras.getString(NotificationCompat.EXTRA_TEXT))
        // The first reading since boot only marks where today starts.
        read(counter, 5000f)
        assertEquals(5000, today().systemCount)
        // The first reading sets the start, so nothing has been counted yet.
        assertEquals(0, wave())
        // A rise of 10 or less within 5 s is not saved: 5030 leaves today at 20.
        read(counter, 5020f, 5030f)
        assertEquals(5020, today().systemCount)
        // The wave shows 5020 − 5000 = 20, even though the sensor already read 5030.
        assertEquals(20, wave())
        assertEquals("今日步数20", notice())
        // Once the service is destroyed, readings no longer reach it.
        running.destroy()
        read(counter, 9000f)
        assertEquals(5020, today().systemCount)
    }

    @Test
    fun aReadingBelowTheStoredCountStartsTheDayAgain() {
        launch()
        val counter = startService()
        read(counter, 5000f, 5020f)
        // The phone restarted without a boot broadcast; its counter begins again from 0.
        app.getSharedPreferences(SP_DEFAULT_NAME, Context.MODE_PRIVATE).edit().putLong("lastSaveTime", 0).commit()
        read(counter, 30f)
        // 30 is below the stored 5020, so the start, traded and sensor counts of today's row all
        // drop to 0.
        assertEquals(listOf(0, 0, 0), today().let { listOf(it.zeroCount, it.clearCount, it.systemCount) })
        assertEquals(0, wave())
        read(counter, 50f, 80f)
        // After the reset, 50 acts as the new start, so 80 shows 80 − 50 = 30.
        assertEquals(30, wave())
        assertEquals("今日步数30", notice())
    }

    @Test
    fun aResetBeforeAnyExchangeStartsTheDayAgain() {
        dao.insertCount(row(todayString(), 5000, 0, 5020))
        // A reading below the stored 5020, with nothing yet traded (clearCount 0), also restarts
        // the day, so the notification shows 0.
        read(startService(), 30f)
        assertEquals("今日步数0", notice())
    }

    @Test
    fun bootShutdownAndDateChangeBroadcasts() {
        dao.insertCount(row(todayString(), 5000, 5000, 5020))
        // The boot broadcast zeroes today's row and MyApp.lastSaveSteps while no service runs.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED)); idle()
        assertEquals(listOf(0, 0, 0), today().let { listOf(it.zeroCount, it.clearCount, it.systemCount) })
        assertEquals(0, MyApp.lastSaveSteps)

        // Shutdown and date change reach the receiver the running service registered.
        val counter = startService()
        read(counter, 6000f)
        assertEquals(6000, today().systemCount)
        app.sendBroadcast(Intent(Intent.ACTION_SHUTDOWN)); idle()
        // Shutdown resets today's sensor count from 6000 to 0.
        assertEquals(0, today().systemCount)

        // A new day: its row starts from yesterday's total, so tonight's 8050 means 50 today.
        dao.delete(today())
        dao.insertCount(row(yesterdayString(), 2000, 2000, 8000))
        app.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED)); idle()
        // The new row starts from yesterday's sensor count of 8000.
        assertEquals(8000, today().zeroCount)
        launch()
        read(counter, 8050f)
        assertEquals(50, wave())
    }

    @Test
    fun aVersion2DatabaseOpensWithItsRows() {
        app.getDatabasePath("cali_pedometer.db").apply { parentFile!!.mkdirs() }.let {
            SQLiteDatabase.openOrCreateDatabase(it, null).apply {
                // The old two-version schema is written before launch, so the app opens and
                // upgrades an existing file.
                execSQL("CREATE TABLE counts (clearCount INTEGER NOT NULL, systemCount INTEGER NOT NULL, date TEXT NOT NULL, zeroCount INTEGER NOT NULL, PRIMARY KEY(date))")
                execSQL("INSERT INTO counts VALUES (1000, 1500, ?, 1000), (0, 900, ?, 300)", arrayOf(todayString(), yesterdayString()))
                // Setting version writes SQLite's user_version, which the upgrade is keyed on.
                version = 2
                close()
            }
        }
        launch()
        // Today shows 1500 − 1000 = 500, the sensor count minus the traded count.
        assertEquals(500, wave())
        // Yesterday's dayCount is 900 − 300 = 600, the sensor count minus the start.
        assertEquals(600, dao.queryCountByDate(yesterdayString())!!.dayCount)
        // Old rows read "" in the hour column.
        assertEquals("", today().hour)
    }

    @Test
    fun withoutAStepCounterTheAccelerometerCounts() {
        dao.insertCount(row(todayString(), 100, 100, 100))
        val accelerometer = startService(Sensor.TYPE_ACCELEROMETER)
        // One stride: a rise from a trough of 8 to a crest of 14 is a step.
        read(accelerometer, 9.8f, 8f, 10f, 12f, 14f, 9f)
        assertEquals(101, today().systemCount)
        // The row rose from 100 to 101, so the notification shows 101 − 100 = 1.
        assertEquals("今日步数1", notice())
    }
}

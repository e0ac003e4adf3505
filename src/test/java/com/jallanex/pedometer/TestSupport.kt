package com.jallanex.pedometer

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.jallanex.libcore.http.HttpConfig
import com.jallanex.pedometer.app.MyApp
import com.jallanex.pedometer.app.model.entity.UserInfo
import com.jallanex.pedometer.ui.activity.RootActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StubServer

/** Runs queued main-thread work once. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main thread until [condition] holds; background work (Rx io, OkHttp) runs meanwhile. */
fun waitUntil(timeoutMs: Long = 8000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in ${timeoutMs}ms")
        Thread.sleep(20)
    }
}

/** The first visible TextView in this view's tree whose text equals [text], or null. */
fun View.findText(text: String): TextView? {
    if (this is TextView && this.text.toString() == text && isShown) return this
    if (this is android.view.ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
    return null
}

/** Starts the server stand-in once per JVM and the app's root activity per test; closes it after. */
abstract class AppTest {
    val server: StubServer = StubServer.start(java.net.URI(HttpConfig.BASE_URL).port)
    private var controller: ActivityController<RootActivity>? = null
    val activity: RootActivity get() = controller!!.get()

    @Before
    fun clearUser() {
        // Each test starts logged out, like a first launch.
        MyApp.userInfoEntity = UserInfo()
    }

    fun launch(intent: Intent? = null): RootActivity {
        controller = Robolectric.buildActivity(RootActivity::class.java, intent).setup()
        idle()
        return activity
    }

    /** A user on the server stand-in, signed in on the device as a phone login would leave it. */
    fun signIn(nickname: String = "Tester"): UserInfo {
        val phone = "139" + (10000000 + (Math.random() * 89999999).toInt())
        val id = server.createUser(phone, nickname)
        val user = UserInfo().apply { this.id = id; this.phone = phone; this.nickname = nickname }
        MyApp.userInfoEntity = user
        return user
    }

    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
        idle()
    }
}

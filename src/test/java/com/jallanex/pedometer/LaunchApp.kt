package com.jallanex.pedometer

import android.graphics.Bitmap
import android.graphics.Canvas
import com.jallanex.libcore.http.HttpConfig
import com.jallanex.pedometer.ui.activity.RootActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.StubServer
import java.io.File

/**
 * The README's start command: starts the server stand-in, lets Robolectric create MyApp and
 * RootActivity and idle, and writes a picture of the screen to the path it prints.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    @Test
    fun start() {
        StubServer.start(java.net.URI(HttpConfig.BASE_URL).port)
        val activity = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        repeat(10) { idle(); Thread.sleep(100) }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File(System.getProperty("screen.png", "target/screen.png")).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to $file")
        assertTrue(file.length() > 0)
    }
}

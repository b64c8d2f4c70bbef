package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app starts as MainActivity builds it, the splash ends and, with no session, the sign-in
 * screen shows. This is also the README's start command: it prints what the screen shows and saves
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    private val app = AppHarness()

    @After
    fun tearDown() = app.close()

    @Test
    fun startShowsSignInScreenWithoutSession() {
        app.launch()
        app.waitFor("the sign-in screen") { app.hasTag("auth_submit_button") }
        assertTrue(app.hasTag("auth_email_input"))
        assertFalse(app.hasTag("nav_home"))

        println("== Kitty Casa: what the screen shows ==")
        app.texts().forEach { println("  $it") }
        val root = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: target/start-screen.png ==")
    }
}

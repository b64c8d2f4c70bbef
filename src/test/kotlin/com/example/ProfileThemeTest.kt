package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.lifecycle.ViewModelProvider
import com.example.data.local.AppDatabase
import com.example.ui.KittyCasaViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * ProfileScreen shows the account; a theme mode and an accent preset chosen there are stored in
 * Room and in Supabase user_settings and recolour the app at once (MainActivity reads userSettings).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileThemeTest {
    private val app = AppHarness()

    @After
    fun tearDown() = app.close()

    /** The app's background colour, read from the drawn window at its left edge. */
    private fun backgroundPixel(): Int {
        val root = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return bitmap.getPixel(2, root.height / 3)
    }

    @Test
    fun themeChoiceIsStoredSyncedAndApplied() {
        app.launch()
        app.login("maria@kittycasa.test", "senha123")
        app.click("nav_profile")
        app.waitForText("maria@kittycasa.test")
        assertTrue(app.hasText("Maria") && app.hasText("Cliente"))
        assertFalse("no admin entry for a customer", app.hasTag("profile_admin_entry"))
        assertEquals(0xFFFFF9FA.toInt(), backgroundPixel()) // SYSTEM, a light device

        app.click("theme_mode_DARK")
        // Each choice saves a copy of the settings the screen shows, so the accent waits for the
        // stored theme mode to show.
        app.waitFor("the dark theme mode shown") { app.isSelected("theme_mode_DARK") }
        app.click("accent_preset_Lavanda Pastel")

        val userId = ViewModelProvider(app.activity)[KittyCasaViewModel::class.java].currentSession.value!!.userId
        val dao = AppDatabase.getInstance(app.activity).userSettingsDao()
        app.waitFor("the settings in Room") {
            runBlocking { dao.getSettingsForUser(userId) }.let { it?.themeMode == "DARK" && it.accentHue == 270f && it.accentLightness == 0.55f }
        }
        app.waitFor("the settings in Supabase") {
            app.stand.rows("user_settings").any {
                it["user_id"] == userId && it["theme_mode"] == "DARK" &&
                    (it["accent_hue"] as Number).toFloat() == 270f && (it["accent_lightness"] as Number).toFloat() == 0.55f
            }
        }
        val settings = ViewModelProvider(app.activity)[KittyCasaViewModel::class.java].userSettings.value!!
        assertEquals("DARK" to 270f, settings.themeMode to settings.accentHue)
        assertEquals(0xFF131114.toInt(), backgroundPixel())
    }
}

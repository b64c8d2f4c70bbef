package com.example

import com.example.data.local.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * On a new start the session cached in Room is restored (main screen), refreshed with its
 * refresh token once expired, or dropped (sign-in screen) when the refresh is refused.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionRestoreTest {
    private val app = AppHarness()

    @After
    fun tearDown() = app.close()

    private fun activeSession() = runBlocking { AppDatabase.getInstance(app.activity).sessionDao().getLatestActiveSession() }

    private fun waitUntilExpired(expiresAt: Long) = app.waitFor("the access token to expire") { System.currentTimeMillis() > expiresAt }

    @Test
    fun validSessionGoesStraightToTheMainScreen() {
        app.launch()
        app.login("maria@kittycasa.test", "senha123")
        val token = activeSession()!!.token

        app.relaunch()
        app.waitForText("Olá, Maria")
        assertFalse(app.hasTag("auth_submit_button"))
        assertEquals(token, activeSession()!!.token)
    }

    @Test
    fun expiredSessionIsRefreshedAndOneThatCannotBeGoesToSignIn() {
        app.stand.accessTokenTtlSeconds = 2
        app.launch()
        app.login("maria@kittycasa.test", "senha123")
        val first = activeSession()!!
        waitUntilExpired(first.expiresAt)

        app.relaunch()
        app.waitForText("Olá, Maria")
        val second = activeSession()!!
        assertNotEquals(first.token, second.token)
        assertNotEquals(first.refreshToken, second.refreshToken)

        // Signed out elsewhere: the server revokes the session, so its refresh token is refused.
        assertEquals(204, app.authStatus("POST", "/auth/v1/logout", second.token))
        waitUntilExpired(second.expiresAt)
        app.relaunch()
        app.waitFor("the cached session to be dropped") { activeSession() == null }
        app.advance(500)
        assertTrue(app.hasTag("auth_submit_button"))
        assertFalse(app.hasTag("nav_home"))
    }
}

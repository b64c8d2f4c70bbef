package com.example

import android.Manifest
import android.app.NotificationManager
import com.example.data.sync.FirebaseMessagingService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The push token sync and the notification set-up at start. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {
    private val app = AppHarness()
    private val token = "fcm-token-0123456789abcdef"

    @After
    fun tearDown() = app.close()

    /** How many of the service's log lines (one per sync outcome) contain the text. */
    private fun fcmLogs(text: String) = ShadowLog.getLogsForTag(FirebaseMessagingService.TAG).count { text in it.msg }

    @Test
    fun tokenIsSentOncePerSignedInUserAndAgainAfterSignOut() {
        app.launch()
        app.waitFor("the sign-in screen") { app.hasTag("auth_submit_button") }
        val service = Robolectric.setupService(FirebaseMessagingService::class.java)

        // Signed out: the token is kept for later, nothing is sent.
        service.onNewToken(token)
        app.waitFor("the signed-out sync to end") { fcmLogs("mantido no cache local") == 1 }
        assertEquals(token, FirebaseMessagingService.getCachedToken(app.activity))
        assertTrue(app.stand.rows("notification_tokens").isEmpty())

        // Login sends the cached token for Maria.
        app.login("maria@kittycasa.test", "senha123")
        app.waitFor("the token upload") { app.stand.rows("notification_tokens").isNotEmpty() }
        val row = app.stand.rows("notification_tokens").single()
        assertEquals(token, row["token"])
        assertEquals("b0000000-0000-4000-8000-000000000002", row["user_id"])

        // The same token again for the same user is not sent again.
        service.onNewToken(token)
        app.waitFor("the second sync to end") { fcmLogs("idempotente") == 1 }
        assertEquals(1, fcmLogs("SUCESSO"))

        // Signing out forgets what was synced: the next login sends the token again.
        app.click("nav_profile")
        app.click("profile_sign_out")
        app.waitFor("the sign-in screen") { app.hasTag("auth_submit_button") }
        app.login("maria@kittycasa.test", "senha123")
        app.waitFor("the upload after the new login") { fcmLogs("SUCESSO") == 2 }
        assertEquals(token, app.stand.rows("notification_tokens").single()["token"])
    }

    @Test
    fun startCreatesTheChannelAndAsksForNotificationsOncePerInstall() {
        app.launch()
        val channel = app.activity.getSystemService(NotificationManager::class.java)!!
            .getNotificationChannel("kitty_casa_notifications")
        assertEquals("Ofertas e novidades", channel?.name)
        assertArrayEquals(
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(app.activity).lastRequestedPermission?.requestedPermissions
        )

        app.controller.pause().stop().destroy()
        app.launch()
        assertNull(shadowOf(app.activity).lastRequestedPermission)
    }
}

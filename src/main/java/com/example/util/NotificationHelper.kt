/*
 * Registers the app's single notification channel with the system on Android 8 and later, where
 * notifications can only be posted through a channel.
 */
package com.example.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object NotificationHelper {
    /**
     * The system stores the channel under this id, so changing it creates a second channel instead
     * of renaming this one.
     */
    private const val CHANNEL_ID = "kitty_casa_notifications"
    private const val CHANNEL_NAME = "Ofertas e novidades"
    private const val CHANNEL_DESCRIPTION = "Avisos de ofertas e novidades da Kitty Casa"

    /**
     * Cria o canal de notificações do app (Android 8+). Recriar um canal existente não altera nada.
     */
    fun createNotificationChannel(context: Context) {
        // NotificationChannel only exists from API 26, so older devices skip the whole step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = CHANNEL_DESCRIPTION
            }
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }
}

/*
 * Forwards the signed-in user's settings from the repository into the collector. Without a session
 * it emits a single null.
 */
package com.example.ui

import com.example.data.backend.AuthSession
import com.example.data.local.entity.UserSettingsEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun emitUserSettings(
    viewModel: KittyCasaViewModel,
    collector: FlowCollector<UserSettingsEntity?>,
    session: AuthSession?
) {
    val source = if (session != null) {
        viewModel.repository.observeUserSettings(session.userId)
    } else {
        flowOf(null)
    }
    // emitAll keeps collecting the chosen flow until it completes, passing each value through.
    collector.emitAll(source)
}

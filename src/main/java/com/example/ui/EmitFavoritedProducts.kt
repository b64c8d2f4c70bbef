/*
 * Forwards the signed-in user's favorited products from the repository into the collector. Without
 * a session it emits a single empty list instead.
 */
package com.example.ui

import com.example.data.backend.AuthSession
import com.example.data.local.entity.ProductEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun emitFavoritedProducts(
    viewModel: KittyCasaViewModel,
    collector: FlowCollector<List<ProductEntity>>,
    session: AuthSession?
) {
    val source = if (session != null) {
        viewModel.repository.getFavoritedProducts(session.userId)
    } else {
        flowOf(emptyList<ProductEntity>())
    }
    // emitAll suspends until the chosen flow completes, re-emitting every list it produces.
    collector.emitAll(source)
}

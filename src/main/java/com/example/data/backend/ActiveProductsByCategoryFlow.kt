/*
 * Wraps a source flow of product lists so that every list it emits passes through
 * ActiveProductsByCategoryFlowCollector before reaching the caller.
 */
package com.example.data.backend

import com.example.data.local.entity.ProductEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveProductsByCategoryFlow(
    private val source: Flow<List<ProductEntity>>
) : Flow<List<ProductEntity>> {
    override suspend fun collect(collector: FlowCollector<List<ProductEntity>>) {
        // Each collection starts a fresh collection of the source.
        source.collect(ActiveProductsByCategoryFlowCollector(collector))
    }
}

/*
 * Wraps a source flow of product lists so every emission is routed through
 * SearchActiveProductsFlowCollector first.
 */
package com.example.data.backend

import com.example.data.local.entity.ProductEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SearchActiveProductsFlow(
    private val source: Flow<List<ProductEntity>>
) : Flow<List<ProductEntity>> {
    override suspend fun collect(collector: FlowCollector<List<ProductEntity>>) {
        // Each collection starts a fresh collection of the source.
        source.collect(SearchActiveProductsFlowCollector(collector))
    }
}

/*
 * Forwards every emitted list to a downstream collector after running it through
 * deduplicateProducts.
 */
package com.example.data.backend

import com.example.data.local.entity.ProductEntity
import com.example.data.local.entity.deduplicateProducts

import kotlinx.coroutines.flow.FlowCollector

class SearchActiveProductsFlowCollector<T>(
    private val downstream: FlowCollector<List<ProductEntity>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Throws ClassCastException if the value is not a List; then nothing is emitted
        // downstream.
        val safeValue = (value as List<ProductEntity>).deduplicateProducts()
        downstream.emit(safeValue)
    }
}

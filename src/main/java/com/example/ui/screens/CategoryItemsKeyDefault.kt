/*
 * Maps every category to null, whatever its fields, as a key function.
 */
package com.example.ui.screens

import com.example.data.local.entity.CategoryEntity

internal object CategoryItemsKeyDefault : (CategoryEntity) -> Nothing? {
    override fun invoke(item: CategoryEntity): Nothing? = null
}

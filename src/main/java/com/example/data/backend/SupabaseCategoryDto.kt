/*
 * Maps a category record to a CategoryEntity. It reads each optional field under either its
 * snake_case key or its camelCase key and fills in defaults for missing values.
 */
package com.example.data.backend

import com.example.data.local.entity.CategoryEntity
import com.squareup.moshi.Json

data class SupabaseCategoryDto(
    val id: String,
    val name: String,
    @Json(name = "icon_key") val icon_key: String? = null,
    val iconKey: String? = null,
    @Json(name = "display_order") val display_order: Int? = null,
    val displayOrder: Int? = null,
    @Json(name = "is_active") val is_active: Boolean? = null,
    val isActive: Boolean? = null
) {
    fun toEntity(): CategoryEntity {
        // The snake_case value wins when both keys are present. If neither icon_key nor iconKey is
        // set, the icon key becomes "home".
        val resolvedIconKey = icon_key ?: iconKey ?: "home"
        // A record with no order and no active flag becomes an active category with order 0.
        val resolvedOrder = display_order ?: displayOrder ?: 0
        val resolvedIsActive = is_active ?: isActive ?: true
        return CategoryEntity(
            id = id,
            name = name,
            iconKey = resolvedIconKey,
            displayOrder = resolvedOrder,
            isActive = resolvedIsActive
        )
    }
}

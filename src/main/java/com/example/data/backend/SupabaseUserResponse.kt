/*
 * Models a user record for Moshi to read, where @Json names the JSON key; id is the only
 * non-nullable field, and the four metadata fields are untyped maps that stay null when absent.
 */
package com.example.data.backend

import com.squareup.moshi.Json

data class SupabaseUserResponse(
    val id: String,
    val email: String? = null,
    val role: String? = null,
    @Json(name = "user_metadata") val user_metadata: Map<String, Any>? = null,
    @Json(name = "raw_user_meta_data") val raw_user_meta_data: Map<String, Any>? = null,
    @Json(name = "app_metadata") val app_metadata: Map<String, Any>? = null,
    @Json(name = "raw_app_meta_data") val raw_app_meta_data: Map<String, Any>? = null,
    val created_at: String? = null
)

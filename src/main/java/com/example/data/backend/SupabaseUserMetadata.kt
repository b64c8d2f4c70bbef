/*
 * Holds optional username, name and role, each defaulting to null.
 */
package com.example.data.backend

data class SupabaseUserMetadata(
    val username: String? = null,
    val name: String? = null,
    val role: String? = null
)

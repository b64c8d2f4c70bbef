/*
 * Request body that carries only the new password.
 */
package com.example.data.backend

data class SupabasePasswordUpdatePayload(
    val password: String
)

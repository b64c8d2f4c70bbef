package com.example.data.backend

/**
 * Body of /auth/v1/recover; the property name is the JSON key.
 */
data class SupabaseRecoverPayload(
    val email: String
)

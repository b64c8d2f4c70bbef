package com.example.data.backend

/**
 * Body of the password grant (/auth/v1/token?grant_type=password); the property names are the JSON keys.
 */
data class SupabasePasswordLoginPayload(
    val email: String,
    val password: String
)

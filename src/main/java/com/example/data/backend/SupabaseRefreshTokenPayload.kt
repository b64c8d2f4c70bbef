/*
 * Request body that carries only the refresh token, under its snake_case name.
 */
package com.example.data.backend

data class SupabaseRefreshTokenPayload(
    val refresh_token: String
)

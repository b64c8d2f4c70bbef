/*
 * Holds a token endpoint reply. Every field is nullable and defaults to null, so success replies
 * and error replies fit this one shape.
 */
package com.example.data.backend

data class SupabaseAuthTokenResponse(
    val access_token: String? = null,
    val token_type: String? = null,
    val expires_in: Long? = null,
    val expires_at: Long? = null,
    val refresh_token: String? = null,
    val user: SupabaseUserResponse? = null,
    val error: String? = null,
    val error_description: String? = null,
    val msg: String? = null,
    val message: String? = null
)

/*
 * Sign-up request body. The data map holds optional extra key-value fields and is null by default.
 */
package com.example.data.backend

data class SupabaseSignUpPayload(
    val email: String,
    val password: String,
    val data: Map<String, Any>? = null
)

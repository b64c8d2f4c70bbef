/*
 * Holds a signed-in user's token, identity, role and expiry.
 */
package com.example.data.backend

data class AuthSession(
    val token: String,
    val userId: String,
    val username: String,
    val email: String,
    val role: String,
    val expiresAt: Long,
    val refreshToken: String = "",
) {
    val name: String get() = username
    /**
     * "Admin" and "ADMIN" also match, since case is ignored.
     */
    fun isAdmin(): Boolean = role.equals("admin", ignoreCase = true)
}

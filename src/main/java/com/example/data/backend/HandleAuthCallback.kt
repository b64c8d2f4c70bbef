/*
 * Turns an access token from an authentication link into a cached session: it validates the token,
 * derives email, username and role, and wraps the outcome in a Result.
 */
package com.example.data.backend

import java.io.IOException

internal suspend fun AuthBackendService.handleAuthCallbackBody(
    accessToken: String,
    refreshToken: String?
): Result<AuthSession> {
    if (accessToken.isBlank()) {
        return Result.failure(
            IllegalArgumentException("O link de autenticação não contém um token válido.")
        )
    }

    if (!isConfigured()) {
        return Result.failure(
            IllegalStateException("Supabase não configurado.")
        )
    }

    return try {
        // A null user returns early from inside the try as an expired or invalid link.
        val user = fetchAuthenticatedUser(accessToken)
            ?: return Result.failure(
                IllegalArgumentException("O link de autenticação expirou ou não é mais válido.")
            )

        val email = user.email?.trim()?.lowercase().orEmpty()
        val username = extractUsername(
            email = email,
            userResp = user,
            fallback = ""
        )
        val role = resolveUserRole(user)
        val stableRefreshToken = refreshToken.orEmpty()
        // Expiry is not read from the token but set one hour ahead: 60 * 60 * 1000 = 3,600,000 ms.
        val expiresAtMs = System.currentTimeMillis() + 60 * 60 * 1000L

        Result.success(
            cacheAuthSession(
                userId = user.id,
                email = email,
                username = username,
                role = role,
                token = accessToken,
                refreshToken = stableRefreshToken,
                expiresAt = expiresAtMs
            )
        )
    } catch (e: IOException) {
        // IO errors get a connection message with the original as cause; other exceptions pass
        // through unchanged.
        Result.failure(
            IOException("Erro de conexão ao validar o link de autenticação.", e)
        )
    } catch (e: Exception) {
        Result.failure(e)
    }
}

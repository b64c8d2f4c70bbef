/*
 * Signs a user in with email and password through Supabase's password grant and, on success,
 * caches and returns the resulting session. invoke first normalises the email and rejects a bad
 * email, a blank password or an unconfigured service before any network call. It then posts the
 * credentials, parses the token response and builds the session from the freshest user data it can
 * get. Every outcome comes back as a Result rather than a thrown exception, and I/O errors are
 * wrapped with a connection message.
 */
package com.example.data.backend

import java.io.IOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class AuthBackendServiceLogin(
    private val email: String,
    private val password: String,
    private val service: AuthBackendService
) {
    suspend operator fun invoke(): Result<AuthSession> {
        // The trimmed, lowercased form is what gets validated and sent, and it becomes the session
        // email when the user record carries none.
        val normalizedEmail = email.trim().lowercase()

        if (!SecurityHelper.isValidEmail(normalizedEmail)) {
            return Result.failure(IllegalArgumentException("Por favor, digite um e-mail válido."))
        }
        if (password.isBlank()) {
            return Result.failure(IllegalArgumentException("Por favor, digite sua senha de acesso."))
        }

        if (!service.isConfigured()) {
            return Result.failure(IllegalStateException("Supabase não configurado."))
        }

        return try {
            val payload = SupabasePasswordLoginPayload(
                normalizedEmail,
                password
            )
            val body = service.moshi.adapter(SupabasePasswordLoginPayload::class.java).toJson(payload)

            // No user token exists before sign-in, so the publishable key is sent both as apikey
            // and as the bearer.
            val request = Request.Builder()
                .url("${service.supabaseUrl.trimEnd('/')}/auth/v1/token?grant_type=password")
                .addHeader("apikey", service.supabasePublishableKey)
                .addHeader("Authorization", "Bearer ${service.supabasePublishableKey}")
                .addHeader("Content-Type", "application/json")
                .post(body.toRequestBody(service.jsonMediaType))
                .build()

            val response = service.httpClient.newCall(request).execute()
            // A missing body becomes an empty string, which the parse below turns into a null
            // tokenResponse.
            val responseBody = response.body?.string().orEmpty()

            val adapter = service.moshi.adapter(SupabaseAuthTokenResponse::class.java)
            // Parse errors are swallowed so that an error body that is not token JSON still
            // reaches the failure branch with its raw text.
            val tokenResponse = try {
                adapter.fromJson(responseBody)
            } catch (_: Exception) {
                null
            }

            // A 2xx response without an access token also counts as a failure. The message is
            // taken from error_description, then msg, then message, then the raw body. For
            // example, a 400 whose JSON has only msg passes that msg and 400 to
            // mapSupabaseErrorMessage.
            if (!response.isSuccessful || tokenResponse == null || tokenResponse.access_token.isNullOrBlank()) {
                val message = tokenResponse?.error_description
                    ?: tokenResponse?.msg
                    ?: tokenResponse?.message
                    ?: responseBody

                return Result.failure(
                    IllegalArgumentException(
                        service.mapSupabaseErrorMessage(
                            response.code,
                            message
                        )
                    )
                )
            }

            // Past the check above, access_token is known to be non-null and non-blank.
            val accessToken = tokenResponse.access_token
            // Prefers the user fetched with the new token; if that call gives null, it falls back
            // to the user embedded in the token response.
            val freshUser = service.fetchAuthenticatedUser(accessToken) ?: tokenResponse.user

            // If neither source has a user id, login fails even though a token was issued, and
            // nothing is cached.
            val userId = freshUser?.id ?: tokenResponse.user?.id
                ?: return Result.failure(IllegalStateException("O Supabase não retornou os dados do usuário."))
            val userRole = service.resolveUserRole(freshUser)
            // The user's own email is normalised the same way; if it is absent, the typed email is
            // used.
            val userEmail = freshUser?.email?.trim()?.lowercase() ?: normalizedEmail
            val username = service.extractUsername(userEmail, freshUser, "")
            // A missing refresh token is stored as an empty string rather than null.
            val refreshToken = tokenResponse.refresh_token ?: ""
            val expiresAt = service.calculateExpiration(tokenResponse)

            // This is reached only after every check passes, so a failed login caches nothing.
            val session = service.cacheAuthSession(
                userId,
                userEmail,
                username,
                userRole,
                accessToken,
                refreshToken,
                expiresAt
            )

            Result.success(session)
        } catch (e: IOException) {
            // Network failures get a user-facing connection message, and the original IOException
            // is kept as the cause.
            Result.failure(IOException("Erro de conexão com o Supabase. Verifique sua conexão com a internet.", e))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

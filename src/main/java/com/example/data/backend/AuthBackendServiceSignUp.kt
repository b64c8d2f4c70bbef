/*
 * Registers a new account with Supabase GoTrue and caches the session locally when the server
 * returns one right away. Inputs are trimmed and checked first, then sign-up is posted with a
 * redirect URL. The returned access token is used to fetch the authenticated user, whose id, role,
 * username and email are preferred, with fallbacks to the sign-up response and the typed values. A
 * missing access token means e-mail confirmation is pending and is reported as a failure.
 */
package com.example.data.backend

import java.io.IOException
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun AuthBackendService.signUpBody(
    username: String,
    email: String,
    password: String
): Result<AuthSession> = withContext(Dispatchers.IO) {
    val normalizedUsername = username.trim()
    val normalizedEmail = email.trim().lowercase()
    if (normalizedUsername.length < 2) {
        return@withContext Result.failure(IllegalArgumentException("O nome de usuário deve ter pelo menos 2 caracteres."))
    }
    if (!SecurityHelper.isValidEmail(normalizedEmail)) {
        return@withContext Result.failure(IllegalArgumentException("Por favor, digite um e-mail válido."))
    }
    if (password.length < 6) {
        return@withContext Result.failure(IllegalArgumentException("A senha deve ter no mínimo 6 caracteres para sua segurança."))
    }
    if (!isConfigured()) {
        return@withContext Result.failure(IllegalStateException("Supabase não configurado."))
    }

    try {
        val payload = SupabaseSignUpPayload(
            email = normalizedEmail,
            password = password,
            data = mapOf("username" to normalizedUsername, "name" to normalizedUsername)
        )
        val payloadJson = moshi.adapter(SupabaseSignUpPayload::class.java).toJson(payload)
        // The redirect URL is percent-encoded because it is placed inside the redirect_to query
        // parameter.
        val encodedRedirect = URLEncoder.encode(authRedirectUrl, "UTF-8")

        // Send sign-up request to Supabase GoTrue
        val request = Request.Builder()
            .url("${supabaseUrl.trimEnd('/')}/auth/v1/signup?redirect_to=$encodedRedirect")
            .addHeader("apikey", supabasePublishableKey)
            .addHeader("Authorization", "Bearer $supabasePublishableKey")
            .addHeader("Content-Type", "application/json")
            .post(payloadJson.toRequestBody(jsonMediaType))
            .build()

        val response = httpClient.newCall(request).execute()
        val body = response.body?.string().orEmpty()
        // The body is parsed before the status check so that error fields can be read from the
        // same object on failure.
        val tokenResponse = try {
            moshi.adapter(SupabaseAuthTokenResponse::class.java).fromJson(body)
        } catch (e: Exception) {
            null
        }

        // A 2xx reply whose body cannot be parsed is also treated as an error, with the raw body
        // as the detail.
        if (!response.isSuccessful || tokenResponse == null) {
            val errorDetail = tokenResponse?.error_description ?: tokenResponse?.msg ?: tokenResponse?.message ?: body
            val msg = mapSupabaseErrorMessage(response.code, errorDetail)
            return@withContext Result.failure(IllegalArgumentException(msg))
        }

        // Without an access token the account still has to be confirmed by e-mail
        if (tokenResponse.access_token.isNullOrBlank()) {
            return@withContext Result.failure(
                IllegalStateException("Conta criada com sucesso! Verifique seu e-mail para confirmar a conta antes de entrar.")
            )
        }

        val accessToken = tokenResponse.access_token
        val authenticatedUser = fetchAuthenticatedUser(accessToken)
        // The id from the user lookup wins over the sign-up response's user id. If both are null,
        // the call fails even though the account was created.
        val userId = authenticatedUser?.id ?: tokenResponse.user?.id
            ?: return@withContext Result.failure(
                IllegalStateException("O Supabase criou a conta, mas não retornou os dados do usuário.")
            )
        val role = resolveUserRole(authenticatedUser)
        val authenticatedUsername = extractUsername(normalizedEmail, authenticatedUser, normalizedUsername)
        val refreshToken = tokenResponse.refresh_token.orEmpty()
        val expiresAt = calculateExpiration(tokenResponse)
        val authenticatedEmail = authenticatedUser?.email?.trim()?.lowercase() ?: normalizedEmail

        val session = cacheAuthSession(
            userId = userId,
            email = authenticatedEmail,
            username = authenticatedUsername,
            role = role,
            token = accessToken,
            refreshToken = refreshToken,
            expiresAt = expiresAt
        )
        Result.success(session)
    } catch (e: IOException) {
        Result.failure(IOException("Erro de conexão com o Supabase. Verifique sua conexão com a internet.", e))
    } catch (e: Exception) {
        Result.failure(e)
    }
}

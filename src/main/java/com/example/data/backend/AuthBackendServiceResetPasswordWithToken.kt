/*
 * Changes a user's password using a recovery token. Before any network call, it rejects a blank
 * token, a password under six characters or an unconfigured backend. It then sends a PUT with the
 * new password to the GoTrue user endpoint, using the token as the bearer credential. Every
 * outcome is returned inside a Result instead of being thrown.
 */
package com.example.data.backend

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Runs on Dispatchers.IO because the OkHttp execute call below blocks the calling thread until the
 * response arrives.
 */
internal suspend fun AuthBackendService.resetPasswordWithTokenBody(token: String, newPass: String): Result<Unit> =
    withContext(Dispatchers.IO) {
        // Validate inputs
        if (token.isBlank()) {
            return@withContext Result.failure(IllegalArgumentException("Token de recuperação inválido ou expirado."))
        }
        if (newPass.length < 6) {
            return@withContext Result.failure(IllegalArgumentException("A nova senha deve ter no mínimo 6 caracteres."))
        }
        if (!isConfigured()) {
            return@withContext Result.failure(IllegalStateException("Supabase não configurado."))
        }

        try {
            val payload = SupabasePasswordUpdatePayload(password = newPass)
            val payloadJson = moshi.adapter(SupabasePasswordUpdatePayload::class.java).toJson(payload)

            // Update the password in Supabase GoTrue, authorized by the recovery token
            val request = Request.Builder()
                .url("${supabaseUrl.trimEnd('/')}/auth/v1/user")
                .addHeader("apikey", supabasePublishableKey)
                .addHeader("Authorization", "Bearer $token")
                .addHeader("Content-Type", "application/json")
                .put(payloadJson.toRequestBody(jsonMediaType))
                .build()

            val response = httpClient.newCall(request).execute()
            val body = response.body?.string().orEmpty()

            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                // An error body that is not JSON, or does not fit the adapter, makes parsing
                // throw; the resulting null makes the raw body text the message.
                val errorResponse = try {
                    moshi.adapter(SupabaseAuthTokenResponse::class.java).fromJson(body)
                } catch (e: Exception) {
                    null
                }
                // The message falls back from error_description to message to the raw body, so an
                // empty body gives an empty string to mapSupabaseErrorMessage.
                val errorMessage = errorResponse?.error_description ?: errorResponse?.message ?: body
                Result.failure(IllegalArgumentException(mapSupabaseErrorMessage(response.code, errorMessage)))
            }
        } catch (e: IOException) {
            // IOException is caught before the general handler so network failures get a
            // connection message while keeping the original exception as the cause.
            Result.failure(IOException("Erro de conexão com o Supabase.", e))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

/*
 * Asks Supabase to email a password-recovery link to a normalised address, passing the service's
 * auth redirect URL as redirect_to. Validation and configuration checks return failures before any
 * request is built. The request carries the publishable key as both apikey and bearer, because no
 * user is signed in. Any 2xx gives a fixed user-facing success message. Any other status is
 * parsed, where possible, for an error text that mapSupabaseErrorMessage turns into the failure
 * message.
 */
package com.example.data.backend

import java.io.IOException
import java.net.URLEncoder
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class AuthBackendServiceRequestPasswordReset(
    private val email: String,
    private val service: AuthBackendService
) {
    suspend operator fun invoke(): Result<String> {
        // Normalised the same way as at login (trim, then lowercase), so the address checked and
        // sent matches the login form.
        val normalizedEmail = email.trim().lowercase()
        if (!SecurityHelper.isValidEmail(normalizedEmail)) {
            return Result.failure(IllegalArgumentException("Digite um e-mail válido para recuperação."))
        }

        if (!service.isConfigured()) {
            return Result.failure(IllegalStateException("Supabase não configurado."))
        }

        return try {
            val payload = SupabaseRecoverPayload(normalizedEmail)
            val body = service.moshi.adapter(SupabaseRecoverPayload::class.java).toJson(payload)

            // Encoding keeps the characters of the redirect URL, such as ':', '/', '?' and '&',
            // from being read as part of this request's own query string.
            val encodedRedirectUrl = URLEncoder.encode(service.authRedirectUrl, "UTF-8")
            val request = Request.Builder()
                .url("${service.supabaseUrl.trimEnd('/')}/auth/v1/recover?redirect_to=$encodedRedirectUrl")
                .addHeader("apikey", service.supabasePublishableKey)
                .addHeader("Authorization", "Bearer ${service.supabasePublishableKey}")
                .addHeader("Content-Type", "application/json")
                .post(body.toRequestBody(service.jsonMediaType))
                .build()

            val response = service.httpClient.newCall(request).execute()
            // The body is read before the branch so that the failure path can mine it for an error
            // message.
            val responseBody = response.body?.string().orEmpty()

            if (response.isSuccessful || response.code == 200 || response.code == 204) {
                Result.success("Enviamos as instruções de redefinição para o seu e-mail cadastrado no Supabase!")
            } else {
                val adapter = service.moshi.adapter(SupabaseAuthTokenResponse::class.java)
                // Errors are parsed with the token-response shape because it has the error fields.
                // If the parse fails, the result is null and the raw body is used instead.
                val parsedError = try {
                    adapter.fromJson(responseBody)
                } catch (_: Exception) {
                    null
                }

                // Unlike login, msg is not consulted here: the order is error_description, then
                // message, then the raw body.
                val rawMessage = parsedError?.error_description
                    ?: parsedError?.message
                    ?: responseBody

                Result.failure(
                    IllegalArgumentException(
                        service.mapSupabaseErrorMessage(
                            response.code,
                            rawMessage
                        )
                    )
                )
            }
        } catch (e: IOException) {
            // Connection failures keep the original IOException as the cause.
            Result.failure(IOException("Erro de conexão com o Supabase.", e))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

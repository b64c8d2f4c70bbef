/*
 * Asks the Supabase auth endpoint which user owns a bearer token and parses the JSON reply,
 * returning null on any failure.
 */
package com.example.data.backend

import okhttp3.Request

private suspend fun AuthBackendService.fetchAuthenticatedUserBody(token: String): SupabaseUserResponse? {
    if (token.isBlank()) return null

    return try {
        // Trimming the trailing slash keeps a base URL ending in '/' from producing
        // '//auth/v1/user'.
        val request = Request.Builder()
            .url("${supabaseUrl.trimEnd('/')}/auth/v1/user")
            .addHeader("apikey", supabasePublishableKey)
            .addHeader("Authorization", "Bearer $token")
            .get()
            .build()

        val response = httpClient.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            return null
        }

        val body = response.body?.string().orEmpty()
        if (body.isBlank()) return null

        moshi.adapter(SupabaseUserResponse::class.java).fromJson(body)
    } catch (e: Exception) {
        // Network, HTTP and parsing failures all become null, so callers cannot tell them apart.
        null
    }
}

/*
 * Pushes local favourite and settings changes to Supabase REST tables on IO threads. Each public
 * method builds a table URL with tableUrl, adds a JSON body or filters, and hands the request
 * builder to send. send adds the key, bearer token and content type, runs the request and turns
 * the outcome into a Result. Upserts pair on_conflict with Prefer: resolution=merge-duplicates, so
 * sending again updates the existing row instead of failing.
 */
package com.example.data.sync

import android.util.Log
import com.example.data.config.SupabaseConfig
import com.example.data.local.AppDatabase
import com.example.data.local.entity.UserSettingsEntity
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Sends the signed-in user's favourites and settings to the Supabase tables favorites and
 * user_settings, with the user's JWT. Room stays the source the app reads (and gives a favourite
 * its created_at); a failed send is logged and returned, never thrown.
 */
class SupabaseUserDataSyncService(
    private val db: AppDatabase,
    private val supabaseUrl: String = SupabaseConfig.url,
    private val supabasePublishableKey: String = SupabaseConfig.SUPABASE_PUBLISHABLE_KEY,
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()
) {
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * Returns a builder so callers can add query parameters. For example, favorites becomes the
     * base URL plus /rest/v1/favorites, with any trailing slash on the base removed.
     */
    private fun tableUrl(table: String): HttpUrl.Builder =
        "${supabaseUrl.trimEnd('/')}/rest/v1/$table".toHttpUrl().newBuilder()

    /**
     * Blocking; callers wrap it in withContext(Dispatchers.IO). Only a 2xx code counts as success.
     * Other codes log the response body and return a failure that carries the code.
     */
    private fun send(token: String, request: Request.Builder, what: String): Result<Unit> {
        return try {
            val req = request
                .addHeader("apikey", supabasePublishableKey)
                .addHeader("Authorization", "Bearer $token")
                .addHeader("Content-Type", "application/json")
                .build()
            httpClient.newCall(req).execute().use { response ->
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    val body = response.body?.string().orEmpty()
                    Log.e(TAG, "Falha ao sincronizar $what com o Supabase (HTTP ${response.code}): $body")
                    Result.failure(Exception("Falha ao sincronizar $what (HTTP ${response.code})"))
                }
            }
        } catch (e: Exception) {
            // Any exception, timeouts included, is logged and returned as the failure rather than
            // thrown.
            Log.e(TAG, "Exceção ao sincronizar $what com o Supabase: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Adds (upsert on user_id + product_id) or removes the user's favourite row.
     */
    suspend fun syncFavoriteToSupabase(
        token: String,
        userId: String,
        productId: String,
        isFavorite: Boolean
    ): Result<Unit> = withContext(Dispatchers.IO) {
        if (isFavorite) {
            // on_conflict names the unique pair, so sending the same favourite twice merges into
            // one row.
            val url = tableUrl("favorites").addQueryParameter("on_conflict", "user_id,product_id").build()
            // created_at carries the local row's time, so both copies order the favourites alike.
            val local = db.favoriteDao().getFavoritesForUser(userId).first().firstOrNull { it.productId == productId }
            val body = JSONObject().apply {
                put("user_id", userId)
                put("product_id", productId)
                // Instant.toString gives an ISO-8601 UTC timestamp. When Room has no row for this
                // product, the current time is used.
                put("created_at", Instant.ofEpochMilli(local?.createdAt ?: System.currentTimeMillis()).toString())
            }
            send(
                token,
                Request.Builder().url(url)
                    .addHeader("Prefer", "resolution=merge-duplicates")
                    .post(body.toString().toRequestBody(jsonMediaType)),
                "favorito"
            )
        } else {
            // Removal is a DELETE filtered by eq on both columns, so only this user's row for this
            // product matches; HttpUrl encodes the values.
            val url = tableUrl("favorites")
                .addQueryParameter("user_id", "eq.$userId")
                .addQueryParameter("product_id", "eq.$productId")
                .build()
            send(token, Request.Builder().url(url).delete(), "favorito")
        }
    }

    /**
     * Upserts the user's row of user_settings (one row per user_id).
     */
    suspend fun syncUserSettingsToSupabase(token: String, settings: UserSettingsEntity): Result<Unit> = withContext(Dispatchers.IO) {
        // The DTO's snake_case property names match the Supabase columns, and Moshi writes them as
        // they are.
        val dto = SupabaseUserSettingsDto(
            user_id = settings.userId,
            theme_mode = settings.themeMode,
            accent_hue = settings.accentHue,
            accent_lightness = settings.accentLightness,
            notifications_enabled = settings.isNotificationEnabled,
            updated_at = Instant.ofEpochMilli(settings.updatedAt).toString()
        )
        // The server holds one row per user_id, which these values replace on conflict.
        val url = tableUrl("user_settings").addQueryParameter("on_conflict", "user_id").build()
        send(
            token,
            Request.Builder().url(url)
                .addHeader("Prefer", "resolution=merge-duplicates")
                .post(moshi.adapter(SupabaseUserSettingsDto::class.java).toJson(dto).toRequestBody(jsonMediaType)),
            "configurações"
        )
    }

    companion object {
        /**
         * Log tag for every sync failure.
         */
        private const val TAG = "KittyCasaSync"
    }
}

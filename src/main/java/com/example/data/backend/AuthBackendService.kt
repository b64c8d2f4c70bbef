/*
 * Wraps the Supabase Auth REST API over OkHttp and mirrors each successful authentication into the
 * local Room database. Sign-up, login, refresh and link callbacks post or send JSON and parse the
 * replies with Moshi. They then call fetchAuthenticatedUser to read the user's metadata, derive
 * role and username from it, and hand everything to cacheAuthSession, which deactivates older
 * sessions and writes the session, user and default settings rows. validateAndRecoverSession later
 * reads that active session back, refreshing it when expired or reconciling it with the server
 * while valid. Failures come back as Result.failure with Portuguese messages from
 * mapSupabaseErrorMessage, while logout deactivates local sessions even when the server call
 * fails.
 */
package com.example.data.backend

import com.example.data.config.SupabaseConfig
import com.example.data.local.AppDatabase
import com.example.data.local.entity.AdminConfigEntity
import com.example.data.local.entity.CategoryEntity
import com.example.data.local.entity.SessionEntity
import com.example.data.local.entity.UserEntity
import com.example.data.local.entity.UserSettingsEntity
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Authentication backend built on the Supabase Auth REST endpoints.
 * Sessions, users and their settings are cached in the local Room database.
 */
class AuthBackendService(
    private val db: AppDatabase,
    internal val supabaseUrl: String = SupabaseConfig.url,
    internal val supabasePublishableKey: String = SupabaseConfig.SUPABASE_PUBLISHABLE_KEY,
    internal val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()
) {
    /**
     * The reflective Kotlin adapter lets Moshi fill the response classes by property name, which
     * is why their properties carry the JSON's snake_case names such as access_token and
     * expires_in.
     */
    internal val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Shared content type for every JSON request body built in this class, including the "{}" body
     * sent on logout.
     */
    internal val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * Sent as the redirect_to query parameter by signUp and requestPasswordReset, so links in
     * those e-mails point back to this deep link.
     */
    internal val authRedirectUrl = "kittycasa://auth/callback"

    /**
     * Every network path checks this first; it rejects blank settings and a URL still holding the
     * YOUR_SUPABASE_PROJECT placeholder text, so an unset project yields the "not configured"
     * failure, a null user or a skipped remote logout instead of an HTTP call.
     */
    internal fun isConfigured(): Boolean {
        return supabaseUrl.isNotBlank() && 
               supabasePublishableKey.isNotBlank() &&
               !supabaseUrl.contains("YOUR_SUPABASE_PROJECT")
    }

    /**
     * Admin status is read only from app_metadata and raw_app_meta_data, not from user_metadata,
     * and the first map with any matching flag or role returns true. Example: {"roles": ["editor",
     * " Admin "]} matches because list entries are trimmed and lowercased, while {"is_admin": 2}
     * does not, since numbers must convert to exactly 1.
     */
    internal fun isServerAdminUser(userResp: SupabaseUserResponse?): Boolean {
        if (userResp == null) return false
        // listOfNotNull drops the absent maps, so a response carrying neither map returns false
        // before any key is inspected.
        val metadataMaps = listOfNotNull(userResp.app_metadata, userResp.raw_app_meta_data)
        if (metadataMaps.isEmpty()) return false

        for (metadata in metadataMaps) {
            val isAdminKey = metadata["is_admin"]
            val isAdminCamel = metadata["isAdmin"]
            val adminKey = metadata["admin"]
            val roleKey = metadata["role"]
            val rolesKey = metadata["roles"]
            val userRoleKey = metadata["user_role"]

            // True for Boolean true, any Number whose toInt() is 1 (so 1.7 also passes), and the
            // strings "true", "1" or "yes" in any case with surrounding spaces; null and every
            // other type are false.
            fun isTruthy(obj: Any?): Boolean {
                return when (obj) {
                    is Boolean -> obj
                    is Number -> obj.toInt() == 1
                    is String -> {
                        val s = obj.trim().lowercase()
                        s == "true" || s == "1" || s == "yes"
                    }
                    else -> false
                }
            }

            // A String role, or each non-null element of a List converted with toString, matches
            // after trimming and lowercasing when it equals admin, administrator or superadmin;
            // maps and other types never match.
            fun isRoleAdmin(obj: Any?): Boolean {
                fun checkRoleStr(s: String): Boolean {
                    val t = s.trim().lowercase()
                    return t == "admin" || t == "administrator" || t == "superadmin"
                }
                return when (obj) {
                    is String -> checkRoleStr(obj)
                    is List<*> -> obj.any { it != null && checkRoleStr(it.toString()) }
                    else -> false
                }
            }

            if (isTruthy(isAdminKey) || isTruthy(isAdminCamel) || isTruthy(adminKey) ||
                isRoleAdmin(roleKey) || isRoleAdmin(rolesKey) || isRoleAdmin(userRoleKey)) {
                return true
            }

            // The nested claims map gets a narrower check: only is_admin, isAdmin and role are
            // read there, not admin, roles or user_role.
            val claims = metadata["claims"]
            if (claims is Map<*, *>) {
                if (isTruthy(claims["is_admin"]) || isTruthy(claims["isAdmin"]) || isRoleAdmin(claims["role"])) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Collapses the admin check into the two role strings stored on session and user rows; a null
     * response resolves to "user".
     */
    internal fun resolveUserRole(userResp: SupabaseUserResponse?): String {
        return if (isServerAdminUser(userResp)) "admin" else "user"
    }

    internal fun extractUsername(email: String, userResp: SupabaseUserResponse?, fallback: String): String {
        val meta = userResp?.user_metadata
        val usernameFromMeta = meta?.get("username")?.toString() ?: meta?.get("name")?.toString()
        if (!usernameFromMeta.isNullOrBlank()) return usernameFromMeta
        if (fallback.isNotBlank()) return fallback
        // substringBefore returns the whole string when there is no "@", so a bare "joao" becomes
        // "Joao".
        val emailPrefix = email.substringBefore("@")
        return if (emailPrefix.isNotEmpty()) {
            emailPrefix[0].uppercase() + emailPrefix.substring(1)
        } else {
            emailPrefix
        }
    }

    /**
     * Initializes Room with predefined categories and the default admin configuration.
     */
    suspend fun initializeBackendSeed() {
        val catDao = db.categoryDao()
        val prodDao = db.productDao()

        // Categories are inserted only into an empty table, so repeated calls neither duplicate
        // nor overwrite existing rows.
        if (catDao.getCategoryCount() == 0) {
            val cats = listOf(
                CategoryEntity("cat_cozinha", "Cozinha", "kitchen", 1, true),
                CategoryEntity("cat_sala", "Sala", "living", 2, true),
                CategoryEntity("cat_quarto", "Quarto", "bedroom", 3, true),
                CategoryEntity("cat_banheiro", "Banheiro", "bathroom", 4, true),
                CategoryEntity("cat_papelaria", "Papelaria", "stationery", 5, true)
            )
            catDao.insertCategories(cats)
        }
        
        // Remove the seeded product keys so only products added by the user remain.
        val seededKeys = listOf(
            "prod_001", "prod_002", "prod_003", "prod_004", "prod_005",
            "prod_006", "prod_007", "prod_008", "prod_009", "prod_010"
        )
        // This deletion runs on every call, not only on the first seed, so these ten ids are
        // removed again each time the seed runs.
        for (key in seededKeys) {
            prodDao.deleteProductById(key)
        }
        
        val adminConfigsDao = db.adminConfigDao()
        // The affiliate app id is the marker: only when that key is missing are all three default
        // config entries written together.
        if (adminConfigsDao.getConfig("shopee_affiliate_app_id") == null) {
            adminConfigsDao.setConfig(AdminConfigEntity("shopee_affiliate_app_id", "KITTY_CASA_SHOPEE_AFFILIATE_READY"))
            adminConfigsDao.setConfig(AdminConfigEntity("auto_sync_enabled", "false"))
            adminConfigsDao.setConfig(AdminConfigEntity("target_commission_percent", "14.5"))
        }
    }

    /**
     * Signs up a new user via Supabase Auth REST.
     */
    suspend fun signUp(username: String, email: String, password: String): Result<AuthSession> = withContext(Dispatchers.IO) {
        // The try turns network, URL and JSON parsing exceptions into Result.failure instead of
        // letting them escape the coroutine.
        try {
            if (!isConfigured()) {
                return@withContext Result.failure(IllegalStateException("Supabase Auth não está configurado."))
            }
            // The username goes under "data", which Supabase stores as user_metadata;
            // extractUsername reads it back from there.
            val payloadJson = JSONObject()
                .put("email", email)
                .put("password", password)
                .put("data", JSONObject().put("username", username))
                .toString()

            // toHttpUrl throws on a malformed project URL; the catch below reports that as a
            // failure.
            val url = "${supabaseUrl.trimEnd('/')}/auth/v1/signup".toHttpUrl().newBuilder()
                .addQueryParameter("redirect_to", authRedirectUrl)
                .build()
            val request = Request.Builder()
                .url(url)
                .addHeader("apikey", supabasePublishableKey)
                .addHeader("Content-Type", "application/json")
                .post(payloadJson.toRequestBody(jsonMediaType))
                .build()

            val response: Response = httpClient.newCall(request).execute()
            // The body is read once into a string, with "" when absent, so both the error mapper
            // and Moshi can use it.
            val respBodyStr = response.body?.string() ?: ""
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception(mapSupabaseErrorMessage(response.code, respBodyStr)))
            }

            // fromJson throws on a body that is not JSON, and that exception also lands in the
            // catch.
            val respParsed = moshi.adapter(SupabaseAuthTokenResponse::class.java).fromJson(respBodyStr)
            val token = respParsed?.access_token
            // A successful sign-up that returns no access token, as when the project requires
            // e-mail confirmation, is reported with the e-mail confirmation message rather than as
            // success.
            if (respParsed == null || token.isNullOrBlank()) {
                return@withContext Result.failure(Exception(mapSupabaseErrorMessage(response.code, "email not confirmed")))
            }

            // The fresh user from the /user endpoint wins over the user embedded in the token
            // reply; if both are missing, the 401 mapping yields the unauthorized message.
            val userResp = fetchAuthenticatedUser(token) ?: respParsed.user
                ?: return@withContext Result.failure(Exception(mapSupabaseErrorMessage(401, "")))
            // The typed e-mail is the fallback when the server's user has none.
            val resolvedEmail = userResp.email ?: email
            // The typed username is only a fallback after metadata, and a missing refresh token is
            // stored as "".
            val session = cacheAuthSession(
                userResp.id,
                resolvedEmail,
                extractUsername(resolvedEmail, userResp, username),
                resolveUserRole(userResp),
                token,
                respParsed.refresh_token ?: "",
                calculateExpiration(respParsed)
            )
            Result.success(session)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Logs in with e-mail and password via Supabase Auth REST.
     */
    suspend fun login(email: String, password: String): Result<AuthSession> = withContext(Dispatchers.IO) {
        try {
            if (!isConfigured()) {
                return@withContext Result.failure(IllegalStateException("Supabase Auth não está configurado."))
            }
            val payloadJson = JSONObject()
                .put("email", email)
                .put("password", password)
                .toString()

            // grant_type is written into the URL string directly; the credentials travel in the
            // JSON body.
            val url = "${supabaseUrl.trimEnd('/')}/auth/v1/token?grant_type=password"
            val request = Request.Builder()
                .url(url)
                .addHeader("apikey", supabasePublishableKey)
                .addHeader("Content-Type", "application/json")
                .post(payloadJson.toRequestBody(jsonMediaType))
                .build()

            val response: Response = httpClient.newCall(request).execute()
            val respBodyStr = response.body?.string() ?: ""
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception(mapSupabaseErrorMessage(response.code, respBodyStr)))
            }

            val respParsed = moshi.adapter(SupabaseAuthTokenResponse::class.java).fromJson(respBodyStr)
            val token = respParsed?.access_token
            if (respParsed == null || token.isNullOrBlank()) {
                // Unlike signUp, a reply without a token is mapped from the raw body, so the
                // server's own text decides the message.
                return@withContext Result.failure(Exception(mapSupabaseErrorMessage(response.code, respBodyStr)))
            }

            val userResp = fetchAuthenticatedUser(token) ?: respParsed.user
                ?: return@withContext Result.failure(Exception(mapSupabaseErrorMessage(401, "")))
            val resolvedEmail = userResp.email ?: email
            // Login passes a blank fallback, so the username comes from metadata or, failing that,
            // from the e-mail prefix.
            val session = cacheAuthSession(
                userResp.id,
                resolvedEmail,
                extractUsername(resolvedEmail, userResp, ""),
                resolveUserRole(userResp),
                token,
                respParsed.refresh_token ?: "",
                calculateExpiration(respParsed)
            )
            Result.success(session)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Attempts Cloud Logout and deactivates the local sessions.
     */
    suspend fun logout(token: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // The remote call is skipped when the project is unconfigured or the token is blank;
            // local deactivation still runs.
            if (isConfigured() && token.isNotBlank()) {
                val url = "${supabaseUrl.trimEnd('/')}/auth/v1/logout"
                val request = Request.Builder()
                    .url(url)
                    .addHeader("apikey", supabasePublishableKey)
                    .addHeader("Authorization", "Bearer $token")
                    .post("{}".toRequestBody(jsonMediaType))
                    .build()
                
                try {
                    // The response is closed and its status ignored, so a rejected or failed
                    // server logout does not block local logout.
                    httpClient.newCall(request).execute().close()
                } catch (e: Exception) {
                    // Proceed to local logout anyway
                }
            }
            // All local sessions are deactivated, not only the one matching this token.
            db.sessionDao().deactivateAllSessions()
        } catch (e: Exception) {
            db.sessionDao().deactivateAllSessions()
        }
        Result.success(Unit)
    }

    /**
     * Validates the cached local active session, refreshing it or verifying it
     * against Supabase when configured.
     */
    suspend fun validateAndRecoverSession(): AuthSession? = withContext(Dispatchers.IO) {
        val sessionDao = db.sessionDao()
        // Without an active cached session, there is nothing to recover and the caller gets null.
        val activeSession = sessionDao.getLatestActiveSession() ?: return@withContext null

        val now = System.currentTimeMillis()
        // expiresAt is in epoch milliseconds, so a session whose expiry equals the current time
        // already counts as expired.
        if (activeSession.expiresAt <= now) {
            if (activeSession.refreshToken.isNotBlank() && isConfigured()) {
                // A successful refresh already went through cacheAuthSession, which deactivated
                // the old row, so its session is returned as is.
                val refreshed = refreshSupabaseSession(activeSession.refreshToken, activeSession.userId)
                if (refreshed != null) return@withContext refreshed
            }
            // When refresh is impossible or fails, the expired token is deactivated and null
            // forces a new sign-in.
            sessionDao.deactivateSession(activeSession.token)
            return@withContext null
        }

        // A still-valid session is rechecked against the server so role, e-mail and username
        // changes made there reach the cache.
        if (isConfigured()) {
            try {
                // A null user (non-2xx reply) falls through to the local fallback instead of
                // logging the user out.
                val userResp = fetchAuthenticatedUser(activeSession.token)
                if (userResp != null) {
                    val verifiedRole = resolveUserRole(userResp)
                    val verifiedEmail = userResp.email ?: activeSession.email
                    val verifiedUsername = extractUsername(verifiedEmail, userResp, activeSession.username)
                    
                    // Rows are rewritten only when a verified field differs, so a routine check
                    // causes no database writes.
                    if (verifiedRole != activeSession.role || verifiedEmail != activeSession.email || verifiedUsername != activeSession.username) {
                        // The copy keeps the token, refresh token and expiry, changing only the
                        // three verified fields.
                        sessionDao.insertSession(activeSession.copy(
                            role = verifiedRole,
                            email = verifiedEmail,
                            username = verifiedUsername
                        ))
                        // Also update local users table
                        val uDao = db.userDao()
                        // The user row is updated only if it already exists; this path never
                        // creates one.
                        val localUserEnt = uDao.getUserById(userResp.id)
                        if (localUserEnt != null) {
                            uDao.insertUser(localUserEnt.copy(
                                role = verifiedRole,
                                email = verifiedEmail,
                                username = verifiedUsername
                            ))
                        }
                    }
                    // The returned session takes the user id from the server response rather than
                    // from the cached row.
                    return@withContext AuthSession(
                        token = activeSession.token,
                        userId = userResp.id,
                        username = verifiedUsername,
                        email = verifiedEmail,
                        role = verifiedRole,
                        expiresAt = activeSession.expiresAt,
                        refreshToken = activeSession.refreshToken
                    )
                }
            } catch (e: Exception) {
                // Return local fallback if network validation fails
            }
        }

        // Fallback: use active token from Room
        val userEnt = db.userDao().getUserById(activeSession.userId)
        // Blank cached fields are filled from the user row, then from the defaults "Usuário", ""
        // and "user".
        return@withContext AuthSession(
            token = activeSession.token,
            userId = activeSession.userId,
            username = activeSession.username.ifBlank { userEnt?.username ?: "Usuário" },
            email = activeSession.email.ifBlank { userEnt?.email ?: "" },
            role = activeSession.role.ifBlank { userEnt?.role ?: "user" },
            expiresAt = activeSession.expiresAt,
            refreshToken = activeSession.refreshToken
        )
    }

    /**
     * Refreshes active session token on Supabase.
     */
    private suspend fun refreshSupabaseSession(refreshToken: String, userId: String): AuthSession? {
        // Every failure, including parse errors and network exceptions, ends in the null return
        // below, which the caller treats as "cannot refresh".
        try {
            // The refresh token is serialized with Moshi into the grant body.
            val payload = SupabaseRefreshTokenPayload(refresh_token = refreshToken)
            val payloadJson = moshi.adapter(SupabaseRefreshTokenPayload::class.java).toJson(payload)

            val url = "${supabaseUrl.trimEnd('/')}/auth/v1/token?grant_type=refresh_token"
            val request = Request.Builder()
                .url(url)
                .addHeader("apikey", supabasePublishableKey)
                .addHeader("Authorization", "Bearer $supabasePublishableKey")
                .addHeader("Content-Type", "application/json")
                .post(payloadJson.toRequestBody(jsonMediaType))
                .build()

            val response: Response = httpClient.newCall(request).execute()
            val respBodyStr = response.body?.string() ?: ""

            val respParsed = moshi.adapter(SupabaseAuthTokenResponse::class.java).fromJson(respBodyStr)
            // All three conditions are required: 2xx status, a parsed reply and a non-blank access
            // token.
            if (response.isSuccessful && respParsed != null && !respParsed.access_token.isNullOrBlank()) {
                val token = respParsed.access_token
                // userResp may be null here, in which case the role resolves to "user" and the
                // username falls back to the e-mail prefix.
                val userResp = fetchAuthenticatedUser(token) ?: respParsed.user
                val email = userResp?.email ?: respParsed.user?.email ?: ""
                val role = resolveUserRole(userResp)
                val username = extractUsername(email, userResp, "")
                // The stored refresh token is kept when the server sends no new one.
                val newRefreshToken = respParsed.refresh_token ?: refreshToken
                val expiresAt = calculateExpiration(respParsed)
                // The user id falls back from the fetched user to the embedded user and finally to
                // the id of the expired session.
                val resolvedUserId = userResp?.id ?: respParsed.user?.id ?: userId

                // cacheAuthSession replaces the expired session as the single active one.
                return cacheAuthSession(resolvedUserId, email, username, role, token, newRefreshToken, expiresAt)
            }
        } catch (e: Exception) {
            // Fallback
        }
        return null
    }

    /**
     * Requests password reset email from Supabase Auth.
     */
    suspend fun requestPasswordReset(email: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            if (!isConfigured()) {
                return@withContext Result.failure(IllegalStateException("Supabase Auth não está configurado."))
            }
            val payloadJson = JSONObject()
                .put("email", email)
                .toString()

            // redirect_to makes the recovery e-mail link open the app's callback deep link.
            val url = "${supabaseUrl.trimEnd('/')}/auth/v1/recover".toHttpUrl().newBuilder()
                .addQueryParameter("redirect_to", authRedirectUrl)
                .build()
            val request = Request.Builder()
                .url(url)
                .addHeader("apikey", supabasePublishableKey)
                .addHeader("Content-Type", "application/json")
                .post(payloadJson.toRequestBody(jsonMediaType))
                .build()

            val response: Response = httpClient.newCall(request).execute()
            val respBodyStr = response.body?.string() ?: ""
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception(mapSupabaseErrorMessage(response.code, respBodyStr)))
            }
            // Any 2xx reply yields this fixed confirmation text; the response body is not
            // inspected.
            Result.success("Enviamos um link de redefinição de senha para o seu e-mail.")
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Updates user password using Supabase access recovery token from email deep link.
     */
    suspend fun resetPasswordWithToken(token: String, newPass: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            if (!isConfigured()) {
                return@withContext Result.failure(IllegalStateException("Supabase Auth não está configurado."))
            }
            val payloadJson = JSONObject()
                .put("password", newPass)
                .toString()

            // The recovery token authorizes a PUT on the current user; no local row is read or
            // changed here.
            val url = "${supabaseUrl.trimEnd('/')}/auth/v1/user"
            val request = Request.Builder()
                .url(url)
                .addHeader("apikey", supabasePublishableKey)
                .addHeader("Authorization", "Bearer $token")
                .addHeader("Content-Type", "application/json")
                .put(payloadJson.toRequestBody(jsonMediaType))
                .build()

            val response: Response = httpClient.newCall(request).execute()
            val respBodyStr = response.body?.string() ?: ""
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception(mapSupabaseErrorMessage(response.code, respBodyStr)))
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Handles callback from magic link or password recovery links.
     */
    suspend fun handleAuthCallback(
        accessToken: String,
        refreshToken: String,
        type: String
    ): Result<AuthSession> = withContext(Dispatchers.IO) {
        try {
            // A blank token is rejected before any network call.
            if (accessToken.isBlank()) {
                return@withContext Result.failure(IllegalArgumentException("Token de autenticação ausente."))
            }
            // The token is validated by fetching its user; an unconfigured project or rejected
            // token both produce the unauthorized message.
            val userResp = fetchAuthenticatedUser(accessToken)
                ?: return@withContext Result.failure(Exception(mapSupabaseErrorMessage(401, "")))
            val email = userResp.email ?: ""
            // The callback carries no expiry, so one hour from now is assumed: now + 60 × 60 ×
            // 1000 = now + 3,600,000 ms.
            val session = cacheAuthSession(
                userResp.id,
                email,
                extractUsername(email, userResp, ""),
                resolveUserRole(userResp),
                accessToken,
                refreshToken,
                System.currentTimeMillis() + 60L * 60 * 1000
            )
            Result.success(session)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Handles callback carrying an authorization code.
     */
    suspend fun handleAuthCodeCallback(code: String): Result<AuthSession> = withContext(Dispatchers.IO) {
        // Both branches fail: a blank code gets the missing-code message and any other code the
        // unsupported-flow message.
        if (code.isBlank()) {
            Result.failure(IllegalArgumentException("Código de autenticação ausente."))
        } else {
            Result.failure(UnsupportedOperationException("Fluxo de autenticação por código não suportado."))
        }
    }

    /**
     * Fetches the current authenticated user details from Supabase.
     */
    internal suspend fun fetchAuthenticatedUser(accessToken: String): SupabaseUserResponse? = withContext(Dispatchers.IO) {
        // Returns null without a request when unconfigured or given a blank token.
        if (!isConfigured() || accessToken.isBlank()) {
            return@withContext null
        }
        val request = Request.Builder()
            .url("${supabaseUrl.trimEnd('/')}/auth/v1/user")
            .addHeader("apikey", supabasePublishableKey)
            .addHeader("Authorization", "Bearer $accessToken")
            .get()
            .build()

        // Network and parsing exceptions propagate from here rather than becoming null; every
        // caller in this class wraps the call in a try.
        val response: Response = httpClient.newCall(request).execute()
        val respBodyStr = response.body?.string() ?: ""
        // A non-2xx reply, such as for a rejected or expired token, becomes null, which callers
        // treat as unauthenticated.
        if (!response.isSuccessful) {
            return@withContext null
        }
        moshi.adapter(SupabaseUserResponse::class.java).fromJson(respBodyStr)
    }

    /**
     * Calculates expires_at from Supabase auth token response.
     */
    internal fun calculateExpiration(respParsed: SupabaseAuthTokenResponse): Long {
        // expires_at is an epoch time in seconds, converted to milliseconds; zero or negative
        // values are ignored.
        if (respParsed.expires_at != null && respParsed.expires_at > 0) {
            return respParsed.expires_at * 1000L
        }
        if (respParsed.expires_in != null && respParsed.expires_in > 0) {
            // expires_in is relative seconds: 3600 gives now + 3,600,000 ms.
            return System.currentTimeMillis() + (respParsed.expires_in * 1000L)
        }
        // With neither field usable, the session is given 30 days: 30 × 24 × 60 × 60 × 1000 =
        // 2,592,000,000 ms.
        return System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000
    }

    /**
     * Verifies whether the given access token belongs to a user with the admin role in Supabase.
     */
    suspend fun verifyAdminToken(token: String): Boolean = withContext(Dispatchers.IO) {
        if (!isConfigured() || token.isBlank()) {
            return@withContext false
        }
        try {
            // Any network or parsing failure counts as not admin, as does a null user.
            isServerAdminUser(fetchAuthenticatedUser(token))
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Persists one authenticated login and returns it as an AuthSession. Older sessions are
     * deactivated first, so getLatestActiveSession later finds only this one. The user row is
     * written with createdAt and lastSyncTime set to now, and settings rows are created only when
     * missing, keeping the user's earlier choices.
     */
    internal suspend fun cacheAuthSession(
        userId: String,
        email: String,
        username: String,
        role: String,
        token: String,
        refreshToken: String,
        expiresAt: Long
    ): AuthSession {
        val sessionDao = db.sessionDao()
        val userDao = db.userDao()
        // Must precede the insert, or the new session would be deactivated along with the old
        // ones.
        sessionDao.deactivateAllSessions()

        val sessionEnt = SessionEntity(
            token = token,
            refreshToken = refreshToken,
            userId = userId,
            email = email,
            username = username,
            role = role,
            createdAt = System.currentTimeMillis(),
            expiresAt = expiresAt,
            isActive = true
        )
        sessionDao.insertSession(sessionEnt)

        val userEnt = UserEntity(
            id = userId,
            username = username,
            email = email,
            role = role,
            createdAt = System.currentTimeMillis(),
            lastSyncTime = System.currentTimeMillis()
        )
        userDao.insertUser(userEnt)

        val settingsDao = db.userSettingsDao()
        val existing = settingsDao.getSettingsForUser(userId)
        // Defaults are written only for a user without settings; an existing row is left
        // untouched.
        if (existing == null) {
            settingsDao.insertOrUpdateSettings(
                UserSettingsEntity(
                    userId = userId,
                    themeMode = "SYSTEM",
                    accentHue = 345f,
                    accentLightness = 0.52f,
                    isNotificationEnabled = true
                )
            )
        }

        return AuthSession(
            token = token,
            userId = userId,
            username = username,
            email = email,
            role = role,
            expiresAt = expiresAt,
            refreshToken = refreshToken
        )
    }

    /**
     * Clears sessions, favorites, settings and users in that order; categories, products and admin
     * config are not touched.
     */
    suspend fun resetUserAuthenticationData() {
        db.sessionDao().deleteAllSessions()
        db.favoriteDao().deleteAllFavorites()
        db.userSettingsDao().deleteAllUserSettings()
        db.userDao().deleteAllUsers()
    }

    /**
     * Lowercased body text is matched first and the first branch that matches wins, so text beats
     * status. Example: a 429 whose body contains "invalid_grant" yields the credentials message,
     * not the rate-limit one.
     */
    internal fun mapSupabaseErrorMessage(code: Int, rawError: String): String {
        val errLower = rawError.lowercase()
        return when {
            errLower.contains("invalid login credentials") ||
                errLower.contains("invalid_grant") ||
                errLower.contains("invalid credentials") -> "E-mail ou senha incorretos. Verifique suas credenciais."

            errLower.contains("user already registered") ||
                errLower.contains("already exists") -> "Este e-mail já está cadastrado no Supabase. Faça login para continuar."

            errLower.contains("password should be at least 6 characters") ||
                errLower.contains("password too short") -> "A senha deve conter no mínimo 6 caracteres."

            // A 429 status alone is enough for the rate-limit message, even with no matching text.
            errLower.contains("rate limit") || code == 429 -> "Limite de tentativas atingido. Por favor, aguarde alguns minutos."

            errLower.contains("email not confirmed") -> "Por favor, confirme seu e-mail para acessar ou tente novamente."

            errLower.contains("invalid email") || errLower.contains("unable to validate email") -> "Formato de e-mail inválido."

            // Any body mentioning "expired" yields the expired-link message.
            errLower.contains("expired") || errLower.contains("") && errLower.contains("expired") -> "Este link de autenticação expirou. Solicite um novo e-mail."

            // The status-code branches apply only when no known phrase was found in the body.
            code == 400 -> "Dados de acesso inválidos. Verifique os campos preenchidos."
            code == 401 || code == 403 -> "Acesso não autorizado pelo Supabase."
            code >= 500 -> "Servidor de autenticação do Supabase temporariamente indisponível."
            // A short unrecognized body, under 120 characters, is shown verbatim; longer or blank
            // bodies get the generic message. Example: a 404 with a 30-character body returns that
            // body.
            rawError.isNotBlank() && rawError.length < 120 -> rawError
            else -> "Não foi possível realizar a autenticação. Tente novamente."
        }
    }
}

// Supabase stand-in: a small working replacement for the Supabase project the app talks to
// (GoTrue auth, PostgREST tables and the shopee-proxy Edge Function), NOT the real service.
// State lives in memory, seeded from stubs/seed.json; "e-mails" are printed to stdout as links.
package stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The publishable key the app sends (SupabaseConfig.SUPABASE_PUBLISHABLE_KEY). */
const val STAND_IN_KEY = "YOUR_SUPABASE_PUBLISHABLE_KEY"

private val json = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()

/** An HTTP answer thrown from anywhere in a handler: status and JSON-able body (null = no body). */
private class Reply(val status: Int, val body: Any?) : RuntimeException(null, null, false, false)

/** GoTrue error shape. */
private fun authError(status: Int, errorCode: String, msg: String) =
    Reply(status, mapOf("code" to status, "error_code" to errorCode, "msg" to msg))

/** PostgREST error shape. */
private fun pgError(status: Int, code: String, message: String, details: String? = null) =
    Reply(status, mapOf("code" to code, "details" to details, "hint" to null, "message" to message))

private val NOW = Any()      // column default: current time (ISO-8601)
private val NEW_ID = Any()   // column default: random uuid
private val CALLER = Any()   // column default: the calling user's id (auth.uid())

/** A table: its key (primary key / unique), columns with defaults, not-null columns, rows. */
private class Table(
    val name: String,
    val key: List<String>,
    val columns: Map<String, Any?>,
    val required: Set<String>,
    val owned: Boolean // rows belong to user_id; else anyone reads and only admins write
) {
    val rows = mutableListOf<MutableMap<String, Any?>>()
}

private fun columns(names: String, vararg defaults: Pair<String, Any?>): Map<String, Any?> =
    names.split(" ").associateWith<String, Any?> { null } + defaults

private fun newSchema() = listOf(
    Table(
        "products", listOf("id"),
        columns(
            "id name description image_url images current_price old_price discount category offer_url " +
                "status featured is_active is_archived created_at updated_at shopee_item_id shopee_shop_id " +
                "commission_rate rating sales_count shop_name extra_shopee_data last_sync_at",
            "id" to NEW_ID, "discount" to 0L, "status" to "ACTIVE", "featured" to false, "is_active" to true,
            "is_archived" to false, "created_at" to NOW, "updated_at" to NOW
        ),
        setOf("id", "name"), owned = false
    ),
    Table(
        "categories", listOf("id"),
        columns("id name icon_key display_order is_active", "id" to NEW_ID, "icon_key" to "home",
            "display_order" to 0L, "is_active" to true),
        setOf("id", "name"), owned = false
    ),
    Table(
        "favorites", listOf("user_id", "product_id"),
        columns("user_id product_id created_at", "user_id" to CALLER, "created_at" to NOW),
        setOf("user_id", "product_id"), owned = true
    ),
    Table(
        "user_settings", listOf("user_id"),
        columns("user_id theme_mode accent_hue accent_lightness notifications_enabled updated_at",
            "user_id" to CALLER, "theme_mode" to "SYSTEM", "accent_hue" to 345L, "accent_lightness" to 0.52,
            "notifications_enabled" to true, "updated_at" to NOW),
        setOf("user_id"), owned = true
    ),
    Table(
        "notification_tokens", listOf("token"),
        columns("token user_id platform notifications_enabled updated_at", "user_id" to CALLER,
            "platform" to "android", "notifications_enabled" to true, "updated_at" to NOW),
        setOf("token", "user_id"), owned = true
    )
).associateBy { it.name }

private class User(
    val id: String,
    val email: String,
    var password: String,
    val userMetadata: Map<String, Any?>,
    val appMetadata: Map<String, Any?>,
    val createdAt: String,
    var confirmedAt: String?
) {
    val isAdmin get() = appMetadata["role"] == "admin" || appMetadata["is_admin"] == true

    fun toJson() = mapOf(
        "id" to id, "aud" to "authenticated", "role" to "authenticated", "email" to email,
        "email_confirmed_at" to confirmedAt, "app_metadata" to appMetadata,
        "user_metadata" to userMetadata, "created_at" to createdAt
    )
}

/** A login session; its refresh tokens rotate, logout revokes it (and so all of its tokens). */
private class Session(val user: User) {
    var revoked = false
}

private class AccessToken(val session: Session, var expiresAt: Long)
private class RefreshToken(val session: Session, var used: Boolean = false)

/** Numbers as Long when whole, else Double (Moshi reads every JSON number as Double). */
private fun norm(v: Any?): Any? = when {
    v is Number && v.toDouble() % 1.0 == 0.0 && kotlin.math.abs(v.toDouble()) < 1e15 -> v.toLong()
    v is Number -> v.toDouble()
    else -> v
}

private fun now() = Instant.now().toString()

@Suppress("UNCHECKED_CAST")
class SupabaseStandIn(private val seedFile: File = File("stubs/seed.json")) {
    private val lock = Any()
    private val random = SecureRandom()
    private val tables = newSchema()
    private val users = mutableListOf<User>()
    private val accessTokens = mutableMapOf<String, AccessToken>()
    private val refreshTokens = mutableMapOf<String, RefreshToken>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    @Volatile private var link: String? = null

    /** Access token lifetime handed out in expires_in / expires_at. */
    var accessTokenTtlSeconds: Long = 3600

    val url: String get() = "http://127.0.0.1:${server!!.address.port}"

    init {
        val seed = json.fromJson(seedFile.readText()) as Map<String, Any?>
        for (u in seed["users"] as List<Map<String, Any?>>) {
            val created = u["created_at"] as? String ?: now()
            users += User(
                u["id"] as String, (u["email"] as String).lowercase(), u["password"] as String,
                u["user_metadata"] as? Map<String, Any?> ?: emptyMap(),
                u["app_metadata"] as? Map<String, Any?> ?: mapOf("provider" to "email"),
                created, if (u["confirmed"] == false) null else created
            )
        }
        for ((name, rows) in seed["tables"] as Map<String, List<Map<String, Any?>>>) {
            val table = tables[name] ?: error("seed.json: unknown table $name")
            rows.forEach {
                require(table.columns.keys.containsAll(it.keys)) { "seed.json: unknown column in $name: ${it.keys}" }
                table.rows += newRow(table, it, null)
            }
        }
    }

    fun start(port: Int = 0): SupabaseStandIn {
        val srv = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        executor = Executors.newCachedThreadPool().also { srv.executor = it }
        srv.createContext("/") { ex -> serve(ex) }
        srv.start()
        server = srv
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** The last auth link "e-mailed" (printed) by signup or recover. */
    fun lastLink(): String? = link

    /** A copy of a table's rows. */
    fun rows(table: String): List<Map<String, Any?>> =
        synchronized(lock) { tables.getValue(table).rows.map { LinkedHashMap(it) } }

    /** Makes every access token handed out so far expired (their refresh tokens still work). */
    fun expireAccessTokens() = synchronized(lock) {
        accessTokens.values.forEach { it.expiresAt = System.currentTimeMillis() - 1000 }
    }

    // ---- HTTP plumbing ----

    private fun serve(ex: HttpExchange) {
        val reply = try {
            val text = ex.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) null else try {
                json.fromJson(text)
            } catch (e: Exception) {
                throw Reply(400, mapOf("code" to 400, "error_code" to "bad_json", "msg" to "Could not parse request body as JSON: ${e.message}"))
            }
            synchronized(lock) { route(ex, body) }
        } catch (r: Reply) {
            r
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, mapOf("message" to e.toString()))
        }
        println("[supabase stand-in] ${ex.requestMethod} ${ex.requestURI} -> ${reply.status}")
        val bytes = reply.body?.let { json.toJson(it).toByteArray() }
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, if (bytes == null || reply.status == 204) -1 else bytes.size.toLong())
        if (bytes != null && reply.status != 204) ex.responseBody.write(bytes)
        ex.close()
    }

    private fun route(ex: HttpExchange, body: Any?): Reply {
        val apiKey = ex.requestHeaders.getFirst("apikey")
            ?: throw Reply(401, mapOf("message" to "No API key found in request"))
        if (apiKey != STAND_IN_KEY) throw Reply(401, mapOf("message" to "Invalid API key"))
        val params = queryParams(ex.requestURI.rawQuery)
        val path = ex.requestURI.path.trimEnd('/')
        val method = ex.requestMethod
        val fields = body as? Map<*, *> ?: emptyMap<String, Any?>()
        return when {
            path == "/auth/v1/signup" && method == "POST" -> signUp(fields, redirect(params))
            path == "/auth/v1/token" && method == "POST" -> when (params.firstOrNull { it.first == "grant_type" }?.second) {
                "password" -> passwordGrant(fields)
                "refresh_token" -> refreshGrant(fields)
                else -> throw authError(400, "unsupported_grant_type", "unsupported_grant_type")
            }
            path == "/auth/v1/user" && method == "GET" -> Reply(200, authUser(ex).user.toJson())
            path == "/auth/v1/user" && method == "PUT" -> updateUser(ex, fields)
            path == "/auth/v1/logout" && method == "POST" -> {
                authUser(ex).revoked = true
                Reply(204, null)
            }
            path == "/auth/v1/recover" && method == "POST" -> recover(fields, redirect(params))
            path.startsWith("/rest/v1/") -> rest(ex, path.removePrefix("/rest/v1/"), params, body)
            path == "/functions/v1/shopee-proxy" && method == "POST" -> {
                val token = bearer(ex)
                val at = accessTokens[token]
                if (token != STAND_IN_KEY && (at == null || at.session.revoked || at.expiresAt <= System.currentTimeMillis())) {
                    throw Reply(401, mapOf("code" to 401, "message" to "Invalid JWT"))
                }
                val request = body as? Map<String, Any?> ?: throw Reply(400, mapOf("error" to "JSON object expected"))
                ShopeeProxy.handle(request).let { (status, answer) -> Reply(status, answer) }
            }
            else -> Reply(404, mapOf("message" to "no Route matched with those values"))
        }
    }

    private fun queryParams(raw: String?): List<Pair<String, String>> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            fun dec(s: String) = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")
            dec(it.substringBefore('=')) to dec(it.substringAfter('=', ""))
        }

    private fun redirect(params: List<Pair<String, String>>) =
        params.firstOrNull { it.first == "redirect_to" }?.second ?: "kittycasa://auth/callback"

    private fun bearer(ex: HttpExchange): String? =
        ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
            ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

    // ---- Auth (GoTrue) ----

    private fun token() = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also { random.nextBytes(it) })

    private fun isEmail(s: String) = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(s)

    private fun checkPassword(password: String) {
        if (password.length < 6) throw Reply(422, mapOf("code" to 422, "error_code" to "weak_password",
            "msg" to "Password should be at least 6 characters.", "weak_password" to mapOf("reasons" to listOf("length"))))
    }

    /** Tokens for a session, in GoTrue's session JSON. */
    private fun issue(session: Session): Map<String, Any?> {
        // Both tokens here are random URL-safe strings looked up in in-memory maps, not the signed
        // JWTs that GoTrue issues, so they carry no claims and are valid only against this
        // process.
        val access = token()
        val refresh = token()
        val expiresAt = System.currentTimeMillis() + accessTokenTtlSeconds * 1000
        accessTokens[access] = AccessToken(session, expiresAt)
        refreshTokens[refresh] = RefreshToken(session)
        return mapOf(
            "access_token" to access, "token_type" to "bearer", "expires_in" to accessTokenTtlSeconds,
            "expires_at" to expiresAt / 1000, "refresh_token" to refresh, "user" to session.user.toJson()
        )
    }

    /** "Sends" an e-mail: prints the link that the e-mail's button leads to after verification. */
    private fun mail(user: User, type: String, redirectTo: String) {
        val s = issue(Session(user))
        link = "$redirectTo#access_token=${s["access_token"]}&refresh_token=${s["refresh_token"]}" +
            "&expires_in=${s["expires_in"]}&token_type=bearer&type=$type"
        println("[supabase stand-in] e-mail to ${user.email} ($type): $link")
    }

    private fun signUp(body: Map<*, *>, redirectTo: String): Reply {
        val email = (body["email"] as? String).orEmpty().trim().lowercase()
        val password = body["password"] as? String ?: ""
        if (!isEmail(email)) throw authError(400, "validation_failed", "Unable to validate email address: invalid format")
        checkPassword(password)
        val existing = users.firstOrNull { it.email == email }
        if (existing?.confirmedAt != null) throw authError(422, "user_already_exists", "User already registered")
        val user = existing ?: User(
            UUID.randomUUID().toString(), email, password, body["data"] as? Map<String, Any?> ?: emptyMap(),
            mapOf("provider" to "email", "providers" to listOf("email")), now(), null
        ).also { users += it }
        mail(user, "signup", redirectTo) // confirmation required: the user, no session
        return Reply(200, user.toJson())
    }

    private fun passwordGrant(body: Map<*, *>): Reply {
        val email = (body["email"] as? String).orEmpty().trim().lowercase()
        val user = users.firstOrNull { it.email == email && it.password == body["password"] }
            ?: throw authError(400, "invalid_credentials", "Invalid login credentials")
        if (user.confirmedAt == null) throw authError(400, "email_not_confirmed", "Email not confirmed")
        return Reply(200, issue(Session(user)))
    }

    private fun refreshGrant(body: Map<*, *>): Reply {
        val rt = refreshTokens[body["refresh_token"] as? String ?: ""]
        if (rt == null || rt.session.revoked) {
            throw authError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
        }
        // Any second use of a refresh token fails here, while GoTrue accepts reuse within a short
        // configurable interval.
        if (rt.used) throw authError(400, "refresh_token_already_used", "Invalid Refresh Token: Already Used")
        rt.used = true
        confirm(rt.session.user)
        return Reply(200, issue(rt.session))
    }

    /** The first use of a link's tokens stands for the click on the e-mail's link: it confirms the e-mail. */
    private fun confirm(user: User) {
        if (user.confirmedAt == null) user.confirmedAt = now()
    }

    /** The session of a GoTrue request's access token. */
    private fun authUser(ex: HttpExchange): Session {
        val t = bearer(ex) ?: throw authError(401, "no_authorization", "This endpoint requires a valid Bearer token")
        if (t == STAND_IN_KEY) throw authError(403, "bad_jwt", "invalid claim: missing sub claim")
        val at = accessTokens[t]
            ?: throw authError(403, "bad_jwt", "invalid JWT: unable to parse or verify signature, token is malformed")
        if (at.session.revoked) throw authError(403, "session_not_found", "Session from session_id claim in JWT does not exist")
        if (at.expiresAt <= System.currentTimeMillis()) {
            throw authError(403, "bad_jwt", "invalid JWT: unable to parse or verify signature, token has invalid claims: token is expired")
        }
        confirm(at.session.user)
        return at.session
    }

    private fun updateUser(ex: HttpExchange, body: Map<*, *>): Reply {
        val user = authUser(ex).user
        (body["password"] as? String)?.let {
            checkPassword(it)
            if (it == user.password) throw authError(422, "same_password", "New password should be different from the old password.")
            user.password = it
        }
        return Reply(200, user.toJson())
    }

    private fun recover(body: Map<*, *>, redirectTo: String): Reply {
        val email = (body["email"] as? String).orEmpty().trim().lowercase()
        if (!isEmail(email)) throw authError(400, "validation_failed", "Unable to validate email address: invalid format")
        users.firstOrNull { it.email == email }?.let { mail(it, "recovery", redirectTo) } // unknown e-mail: same answer
        return Reply(200, emptyMap<String, Any?>())
    }

    // ---- REST (PostgREST subset) ----

    /** The user of a REST request: null for the publishable key; 401 for a bad, expired or revoked token. */
    private fun caller(ex: HttpExchange): User? {
        val t = bearer(ex) ?: return null
        if (t == STAND_IN_KEY) return null
        val at = accessTokens[t] ?: throw pgError(401, "PGRST301", "JWSError JWSInvalidSignature")
        if (at.session.revoked || at.expiresAt <= System.currentTimeMillis()) throw pgError(401, "PGRST301", "JWT expired")
        return at.session.user
    }

    private fun rest(ex: HttpExchange, name: String, params: List<Pair<String, String>>, body: Any?): Reply {
        val table = tables[name]
            ?: throw pgError(404, "PGRST205", "Could not find the table 'public.$name' in the schema cache")
        val user = caller(ex)
        val prefer = ex.requestHeaders["Prefer"].orEmpty().flatMap { it.split(',') }.map { it.trim() }
        val representation = "return=representation" in prefer
        fun column(c: String) = c.also {
            if (c !in table.columns) throw pgError(400, "42703", "column $name.$c does not exist")
        }
        // The select parameter is ignored, so reads always return every column, whereas PostgREST
        // returns only the listed columns and can embed related tables.
        val filters = params.filter { it.first !in setOf("select", "order", "limit", "offset", "on_conflict", "columns") }
            .map { (c, expr) -> column(c) to expr }
        val matched = table.rows.filter { row ->
            (!table.owned || (user != null && row["user_id"] == user.id)) &&
                filters.all { (c, expr) -> matches(row[c], expr) }
        }
        val method = ex.requestMethod
        if (method == "GET") {
            var result = matched
            params.firstOrNull { it.first == "order" }?.second?.split(',')?.reversed()?.forEach { term ->
                val parts = term.split('.')
                val c = column(parts[0])
                val desc = "desc" in parts
                val nullsFirst = if ("nullsfirst" in parts) true else if ("nullslast" in parts) false else desc
                result = result.sortedWith { a, b ->
                    val x = a[c]
                    val y = b[c]
                    when {
                        x == null && y == null -> 0
                        x == null -> if (nullsFirst) -1 else 1
                        y == null -> if (nullsFirst) 1 else -1
                        else -> compare(x, y).let { if (desc) -it else it }
                    }
                }
            }
            val offset = params.firstOrNull { it.first == "offset" }?.second?.toIntOrNull() ?: 0
            val limit = params.firstOrNull { it.first == "limit" }?.second?.toIntOrNull() ?: Int.MAX_VALUE
            // No Content-Range header is sent and Prefer count options are ignored, unlike
            // PostgREST, which reports the returned range on reads.
            return Reply(200, result.drop(offset).take(limit))
        }

        // Writes: products/categories need an admin, the others a signed-in user writing own rows.
        if (user == null) throw pgError(401, "42501", "permission denied for table $name")
        if (!table.owned && !user.isAdmin) {
            throw pgError(403, "42501", "new row violates row-level security policy for table \"$name\"")
        }
        val before = table.rows.map { LinkedHashMap(it) }
        try {
            return when (method) {
                "POST" -> insert(table, body, user, prefer, params, representation)
                "PATCH" -> {
                    val changes = body as? Map<*, *> ?: throw pgError(400, "PGRST102", "Empty or invalid json")
                    checkColumns(table, changes)
                    matched.forEach { row ->
                        changes.forEach { (k, v) -> row[k.toString()] = norm(v) }
                        checkRow(table, row, user)
                    }
                    if (representation) Reply(200, matched) else Reply(204, null)
                }
                "DELETE" -> {
                    table.rows.removeAll { r -> matched.any { it === r } }
                    if (representation) Reply(200, matched) else Reply(204, null)
                }
                else -> Reply(405, mapOf("message" to "method not allowed"))
            }
        } catch (r: Reply) {
            table.rows.clear()
            table.rows.addAll(before)
            throw r
        }
    }

    private fun insert(
        table: Table, body: Any?, user: User, prefer: List<String>,
        params: List<Pair<String, String>>, representation: Boolean
    ): Reply {
        val input = when (body) {
            is Map<*, *> -> listOf(body)
            is List<*> -> body.map { it as? Map<*, *> ?: throw pgError(400, "PGRST102", "Empty or invalid json") }
            else -> throw pgError(400, "PGRST102", "Empty or invalid json")
        }
        val merge = "resolution=merge-duplicates" in prefer
        val conflictCols = params.firstOrNull { it.first == "on_conflict" }?.second?.split(',')?.map { it.trim() }
            ?: table.key
        val written = input.map { values ->
            checkColumns(table, values)
            val row = newRow(table, values, user)
            val existing = table.rows.firstOrNull { r -> conflictCols.all { r[it] != null && r[it] == row[it] } }
            when {
                existing != null && merge -> existing.apply {
                    values.forEach { (k, v) -> this[k.toString()] = norm(v) }
                    checkRow(table, this, user)
                }
                existing != null -> throw pgError(
                    409, "23505", "duplicate key value violates unique constraint \"${table.name}_pkey\"",
                    "Key (${conflictCols.joinToString()})=(${conflictCols.joinToString { row[it].toString() }}) already exists."
                )
                else -> row.also { checkRow(table, it, user); table.rows += it }
            }
        }
        return if (representation) Reply(201, written) else Reply(201, null)
    }

    private fun checkColumns(table: Table, values: Map<*, *>) = values.keys.forEach {
        if (it !in table.columns) {
            throw pgError(400, "PGRST204", "Could not find the '$it' column of '${table.name}' in the schema cache")
        }
    }

    /** A full row from given values and the table's defaults. */
    private fun newRow(table: Table, values: Map<*, *>, user: User?): MutableMap<String, Any?> =
        table.columns.mapValuesTo(LinkedHashMap()) { (c, default) ->
            if (values.containsKey(c)) norm(values[c]) else when (default) {
                NOW -> now()
                NEW_ID -> UUID.randomUUID().toString()
                CALLER -> user?.id
                else -> default
            }
        }

    /** Not-null columns, and row-level security: a user's rows must carry that user's id. */
    private fun checkRow(table: Table, row: Map<String, Any?>, user: User) {
        table.required.firstOrNull { row[it] == null }?.let {
            throw pgError(400, "23502", "null value in column \"$it\" of relation \"${table.name}\" violates not-null constraint")
        }
        if (table.owned && row["user_id"] != user.id) {
            throw pgError(403, "42501", "new row violates row-level security policy for table \"${table.name}\"")
        }
    }

    /** A PostgREST filter expression (op.value, optionally not.op.value) applied to a value. */
    private fun matches(v: Any?, expr: String): Boolean {
        val negate = expr.startsWith("not.")
        val e = expr.removePrefix("not.")
        val op = e.substringBefore('.')
        val arg = e.substringAfter('.', "")
        if (v == null && op != "is") return false // SQL: comparisons with NULL are never true, negated or not
        // Only is, in, eq, neq, gt, gte, lt and lte are understood; PostgREST's other operators,
        // such as like, ilike or cs, get a 400 here.
        val result = when (op) {
            "is" -> when (arg.lowercase()) {
                "null" -> v == null
                "not_null" -> v != null
                "true" -> v == true
                "false" -> v == false
                else -> throw pgError(400, "PGRST100", "failed to parse filter ($expr)")
            }
            "in" -> arg.removePrefix("(").removeSuffix(")").split(',')
                .map { it.trim().removeSurrounding("\"") }.any { compareToText(v!!, it) == 0 }
            "eq", "neq", "gt", "gte", "lt", "lte" -> {
                val c = compareToText(v!!, arg)
                when (op) {
                    "eq" -> c == 0
                    "neq" -> c != 0
                    "gt" -> c > 0
                    "gte" -> c >= 0
                    "lt" -> c < 0
                    else -> c <= 0
                }
            }
            else -> throw pgError(400, "PGRST100", "failed to parse filter ($expr)")
        }
        return result != negate
    }

    /** Compares a stored value with a filter's text, read as the value's type. */
    private fun compareToText(v: Any, text: String): Int = when (v) {
        is Number -> v.toDouble().compareTo(
            text.toDoubleOrNull() ?: throw pgError(400, "22P02", "invalid input syntax for type numeric: \"$text\"")
        )
        is Boolean -> v.compareTo(
            text.toBooleanStrictOrNull() ?: throw pgError(400, "22P02", "invalid input syntax for type boolean: \"$text\"")
        )
        else -> v.toString().compareTo(text)
    }

    private fun compare(a: Any, b: Any): Int = when {
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is Boolean && b is Boolean -> a.compareTo(b)
        else -> a.toString().compareTo(b.toString())
    }
}

/** Runs the stand-in on its own: `java -cp ... stubs.SupabaseStandInKt [port] [seed.json]`. */
fun main(args: Array<String>) {
    val standIn = SupabaseStandIn(File(args.getOrNull(1) ?: "stubs/seed.json"))
        .start(args.getOrNull(0)?.toInt() ?: 54321)
    println("[supabase stand-in] listening on ${standIn.url} (apikey: $STAND_IN_KEY)")
}

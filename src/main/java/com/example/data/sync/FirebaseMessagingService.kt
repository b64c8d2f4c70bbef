package com.example.data.sync

import android.content.Context
import android.util.Log
import com.example.data.config.SupabaseConfig
import com.example.data.local.AppDatabase
import com.example.data.local.entity.SessionEntity
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    companion object {
        const val TAG = "KittyCasaFCM"
        private const val PREFS_NAME = "kitty_casa_prefs"
        private const val KEY_CACHED_FCM_TOKEN = "cached_fcm_token"
        private const val KEY_SYNCED_FCM_TOKEN = "synced_fcm_token"
        private const val KEY_SYNCED_USER_ID = "synced_fcm_user_id"

        /**
         * Shared by all service instances and by every caller of the companion functions.
         */
        private val syncMutex = Mutex()
        /**
         * One client, reused by every sync, with a 15-second connect timeout and a 20-second read
         * timeout.
         */
        private val httpClient = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
        private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

        /**
         * Mascara o token FCM para evitar exposição de dados sensíveis no Logcat:
         * retém apenas os primeiros 6 e os últimos 4 caracteres.
         */
        fun maskToken(token: String?): String {
            if (token.isNullOrBlank()) return "null"
            // A token of 12 characters or fewer is fully hidden. A 20-character token logs as 6
            // characters, "...", and 4 characters, 13 characters in all.
            if (token.length <= 12) return "***"
            return "${token.take(6)}...${token.takeLast(4)}"
        }

        /**
         * Salva o token localmente em SharedPreferences.
         */
        fun saveTokenLocally(context: Context, token: String) {
            try {
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_CACHED_FCM_TOKEN, token)
                    .apply()
                Log.d(TAG, "[FCM] Token armazenado localmente em SharedPreferences: ${maskToken(token)}")
            } catch (e: Exception) {
                Log.e(TAG, "[FCM] Falha ao salvar token localmente: ${e.message}", e)
            }
        }

        /**
         * Recupera o último token FCM conhecido do cache local, se houver.
         */
        fun getCachedToken(context: Context): String? {
            return try {
                val token = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(KEY_CACHED_FCM_TOKEN, null)
                // A stored blank string counts as no token.
                if (token.isNullOrBlank()) null else token
            } catch (_: Exception) {
                null
            }
        }

        /**
         * Limpa o estado local de sincronização FCM (token/user_id sincronizados) no logout.
         */
        fun onLogout(context: Context) {
            try {
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .remove(KEY_SYNCED_FCM_TOKEN)
                    .remove(KEY_SYNCED_USER_ID)
                    .apply()
                Log.d(TAG, "[FCM] Estado de sincronização resetado após logout do usuário.")
            } catch (_: Exception) {}
        }

        /**
         * Busca o token atual do Firebase, salva/atualiza em SharedPreferences e sincroniza com Supabase
         * REST API autenticada usando o JWT armazenado em Room.
         *
         * @param context Contexto Android.
         * @param targetSession Sessão autenticada a ser usada.
         * Se nulo, lê a sessão ativa mais recente do DAO.
         */
        fun syncCurrentToken(context: Context, targetSession: SessionEntity? = null) {
            // 1. Reenvia o token do cache local, se houver
            val cachedToken = getCachedToken(context)
            if (!cachedToken.isNullOrBlank()) {
                Log.d(TAG, "[FCM] Reutilizando token FCM do cache local para envio: ${maskToken(cachedToken)}")
                // Sends the cached token right away instead of waiting for Firebase. If the fresh
                // token turns out to be the same, the later send ends at the synced check.
                syncTokenWithSupabase(context, cachedToken, targetSession)
            }

            // 2. Consulta o token fresco do Firebase em segundo plano para confirmar/atualizar
            try {
                // The listener runs after this method has returned. The network work is moved to
                // Dispatchers.IO inside syncTokenWithSupabase.
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        val e = task.exception
                        // Registra apenas tipo, mensagem e causa, sem a stacktrace
                        Log.w(TAG, "[FCM] Consulta a FirebaseMessaging.getInstance().token não concluída: [${e?.javaClass?.simpleName}] ${e?.message} (Causa: ${e?.cause?.message})")
                        return@addOnCompleteListener
                    }

                    val token = task.result
                    if (!token.isNullOrBlank()) {
                        Log.d(TAG, "[FCM] Token atual obtido do FirebaseMessaging: ${maskToken(token)}")
                        saveTokenLocally(context, token)
                        syncTokenWithSupabase(context, token, targetSession)
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "[FCM] Exceção ao consultar FirebaseMessaging.getInstance().token: ${e.message}")
            }
        }

        /**
         * Dispara a sincronia de token com o REST API do Supabase PostgREST.
         * Utiliza upsert ('on_conflict=token') para garantir idempotência e evitar duplicidade.
         */
        fun syncTokenWithSupabase(context: Context, tokenToSync: String? = null, targetSession: SessionEntity? = null) {
            CoroutineScope(Dispatchers.IO).launch {
                // The mutex lives in the companion object, so every sync in the process runs one
                // at a time. When syncCurrentToken queues a cached send and then a fresh send of
                // the same token, the second one finds the keys written by the first and skips.
                syncMutex.withLock {
                    try {
                        // A null argument falls back to the cached token, so calling with no token
                        // retries whatever was last stored.
                        val token = tokenToSync ?: getCachedToken(context)
                        if (token.isNullOrBlank()) {
                            Log.d(TAG, "[FCM] Nenhum token disponível para sincronização no momento.")
                            return@withLock
                        }

                        // Garante persistência local
                        saveTokenLocally(context, token)

                        // 2. Recupera a sessão ativa do banco Room ou usa a passada
                        val database = AppDatabase.getInstance(context)
                        val session = targetSession ?: database.sessionDao().getLatestActiveSession()
                        // A session from targetSession is checked the same way as one read from
                        // the DAO. It needs a non-blank JWT and must be active.
                        if (session == null || session.token.isBlank() || !session.isActive) {
                            // Returns without marking anything as synced, so a call made after
                            // login still uploads this token.
                            Log.d(TAG, "[FCM] Sessão autenticada ausente ou inativa. Token ${maskToken(token)} mantido no cache local para sincronização pós-login.")
                            return@withLock
                        }

                        Log.d(TAG, "[FCM] Sessão autenticada ativa identificada para user_id: ${session.userId}. Verificando sincronização prévia...")

                        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        val syncedToken = prefs.getString(KEY_SYNCED_FCM_TOKEN, null)
                        val syncedUserId = prefs.getString(KEY_SYNCED_USER_ID, null)

                        // Se o token já foi sincronizado para este usuário logado, é idempotente. Podemos pular.
                        if (syncedToken == token && syncedUserId == session.userId) {
                            Log.d(TAG, "[FCM] Token ${maskToken(token)} já registrado com sucesso para o usuário ${session.userId}. Sincronização mantida (idempotente).")
                            return@withLock
                        }

                        // Se o SupabaseConfig não estiver configurado, abortamos
                        if (!SupabaseConfig.isConfigured) {
                            Log.w(TAG, "[FCM] SupabaseConfig não configurado; sincronização de token adiada.")
                            return@withLock
                        }

                        Log.d(TAG, "[FCM] Enviando token ${maskToken(token)} para Supabase (user_id: ${session.userId})...")

                        // 3. Monta o payload JSON para a tabela notification_tokens:
                        // { "user_id": "...", "token": "...", "notifications_enabled": true }
                        val jsonBody = JSONObject().apply {
                            put("user_id", session.userId)
                            put("token", token)
                            put("notifications_enabled", true)
                        }

                        val baseUrl = SupabaseConfig.url.trimEnd('/')
                        // on_conflict=token together with "Prefer: resolution=merge-duplicates"
                        // makes PostgREST upsert on the token column. A device token that moves to
                        // another user updates its existing row instead of adding a second one.
                        val endpoint = "$baseUrl/rest/v1/notification_tokens?on_conflict=token"

                        val requestBuilder = Request.Builder()
                            .url(endpoint)
                            .addHeader("apikey", SupabaseConfig.SUPABASE_PUBLISHABLE_KEY)
                            .addHeader("Authorization", "Bearer ${session.token}")
                            .addHeader("Content-Type", "application/json")
                            .addHeader("Prefer", "resolution=merge-duplicates")

                        val requestBody = jsonBody.toString().toRequestBody(jsonMediaType)
                        val req = requestBuilder.post(requestBody).build()

                        // execute blocks, which is why this runs on the IO dispatcher. use closes
                        // the response whether or not the request succeeded.
                        httpClient.newCall(req).execute().use { response ->
                            val responseBodyStr = response.body?.string().orEmpty()
                            if (response.isSuccessful || response.code == 201 || response.code == 204) {
                                Log.i(TAG, "[FCM] SUCESSO! Token ${maskToken(token)} registrado no Supabase para o usuário ${session.userId} (HTTP ${response.code})")
                                
                                // Marca o token como sincronizado para este userId, de forma idempotente
                                prefs.edit()
                                    .putString(KEY_SYNCED_FCM_TOKEN, token)
                                    .putString(KEY_SYNCED_USER_ID, session.userId)
                                    .apply()
                            } else {
                                Log.e(TAG, "[FCM] ERRO ao salvar token no Supabase (HTTP ${response.code}): $responseBodyStr")
                                
                                // Em caso de 401/403, isso indica bloqueio de RLS no Supabase para a operação de upsert
                                if (response.code == 401 || response.code == 403) {
                                    Log.e(TAG, "[FCM] AVISO DE SEGURANÇA/RLS: HTTP ${response.code} geralmente indica que a política RLS (Row Level Security) da tabela 'notification_tokens' no Supabase não autoriza operações INSERT/UPDATE para usuários autenticados, ou que o token JWT do usuário expirou.")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "[FCM] Exceção ao sincronizar token FCM com Supabase: ${e.message}", e)
                    }
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "[FCM] onNewToken recebido: ${maskToken(token)}")
        
        // Armazena localmente
        saveTokenLocally(applicationContext, token)
        
        // Tenta sincronizar com o Supabase (caso o usuário esteja logado no momento)
        syncTokenWithSupabase(applicationContext, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "[FCM] Mensagem recebida de: ${remoteMessage.from}")

        val notification = remoteMessage.notification
        if (notification != null) {
            Log.d(TAG, "[FCM] Notificação - Título: ${notification.title}, Mensagem: ${notification.body}")
        }
    }
}

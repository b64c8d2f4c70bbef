/*
 * Entry activity that prepares Firebase and notifications, builds the data layer by hand, and
 * shows a themed Compose UI behind a splash screen. It passes the repository into a view model
 * shared by the UI and the deep-link handler. Links that arrive at launch or through onNewIntent
 * go to handleAuthDeepLink. That method reads auth parameters from the fragment or the query and
 * calls one view model method, checking in this order: error, recovery token, access token,
 * authorization code. The viewModel field must be set before any link is handled, because its safe
 * calls do nothing while it is null.
 */
package com.example

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import com.example.data.backend.AdminBackendService
import com.example.data.backend.AuthBackendService
import com.example.data.backend.ImageStorageService
import com.example.data.backend.ShopeeAffiliateProductProvider
import com.example.data.local.AppDatabase
import com.example.data.repository.KittyCasaRepository
import com.example.ui.KittyCasaViewModel
import com.example.ui.MainScreen
import com.example.ui.components.KittyCasaSplashScreen
import com.example.ui.theme.KittyCasaTheme
import kotlinx.coroutines.runBlocking

class MainActivity : ComponentActivity() {

    /**
     * Nullable because it is assigned partway through onCreate; onResume and the link handler use
     * safe calls, so both do nothing until then.
     */
    private var viewModel: KittyCasaViewModel? = null

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * the Activity Result API requires.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* resultado ignorado */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Inicializa o Firebase manualmente se ainda não houver instância
        if (com.google.firebase.FirebaseApp.getApps(this).isEmpty()) {
            com.google.firebase.FirebaseApp.initializeApp(applicationContext)
            android.util.Log.d("KittyCasaFCM", "FirebaseApp inicializado manualmente")
        }

        // Sincroniza o token FCM atual
        com.example.data.sync.FirebaseMessagingService.syncCurrentToken(applicationContext)

        // Cria o channel de notificações Android
        com.example.util.NotificationHelper.createNotificationChannel(applicationContext)

        // Android 13+ requer permissão explícita em runtime (POST_NOTIFICATIONS).
        // Pedimos uma vez por instalação.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            val granted = androidx.core.content.ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
            val prefs = getSharedPreferences("kitty_casa_prefs", Context.MODE_PRIVATE)
            val alreadyAsked = prefs.getBoolean("post_notifications_requested_v1", false)
            if (!granted && !alreadyAsked) {
                // The flag is written before the dialog is launched, so the request is made at
                // most once per install even if the user dismisses it; an already granted
                // permission skips both steps.
                prefs.edit().putBoolean("post_notifications_requested_v1", true).apply()
                notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // Manual wiring of dependencies (Dependency Injection)
        val database = AppDatabase.getInstance(applicationContext)
        // Construction follows constructor dependencies: auth needs the database, the product
        // provider needs auth, and the admin backend needs both.
        val authBackend = AuthBackendService(database)
        val productProvider = ShopeeAffiliateProductProvider(database, authBackend)
        val adminBackend = AdminBackendService(database, authBackend, productProvider)
        val imageStorageService = ImageStorageService(applicationContext)
        val repository = KittyCasaRepository(
            db = database,
            authService = authBackend,
            productProvider = productProvider,
            adminBackendService = adminBackend,
            imageStorageService = imageStorageService,
            context = applicationContext
        )

        // Limpeza única dos dados de autenticação locais.
        val prefs = applicationContext.getSharedPreferences("kitty_casa_prefs", Context.MODE_PRIVATE)
        // The flag is written only after the reset returns, so a reset that throws leaves it false
        // and runs again on the next launch; runBlocking holds the main thread until then.
        if (!prefs.getBoolean("auth_reset_clean_empty_db_v1", false)) {
            runBlocking { repository.resetUserAuthenticationData() }
            prefs.edit().putBoolean("auth_reset_clean_empty_db_v1", true).apply()
        }

        // Setup ViewModel
        val factory = KittyCasaViewModel.Factory(repository = repository)
        // ViewModelProvider returns the existing instance after a configuration change, and the
        // factory is used only when none exists.
        val vm = ViewModelProvider(this, factory)[KittyCasaViewModel::class.java]
        viewModel = vm

        // viewModel is assigned first so that the launching link's callbacks reach it. Before
        // that, the ?. calls would drop them. A recreated activity keeps its intent, whose link was
        // already handled.
        if (savedInstanceState == null) handleAuthDeepLink(intent)

        setContent {
            val settings by vm.userSettings.collectAsState()
            // These defaults apply while settings is null; a later emission recomposes the tree
            // with the stored values.
            val themeMode = settings?.themeMode ?: "SYSTEM"
            val hue = settings?.accentHue ?: 345f
            val lightness = settings?.accentLightness ?: 0.52f

            // 🐾 Splash animado exibido uma unica vez por sessao (ate o app ser fechado)
            var showSplash by rememberSaveable { mutableStateOf(true) }

            KittyCasaTheme(
                themeMode = themeMode,
                hue = hue,
                lightness = lightness
            ) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    // Crossfade keyed on showSplash: the new content fades in over 350 ms while
                    // the old fades out over 300 ms. Because showSplash is saveable, a rotation
                    // does not replay the splash.
                    AnimatedContent(
                        targetState = showSplash,
                        transitionSpec = {
                            fadeIn(animationSpec = tween(350)) togetherWith
                                fadeOut(animationSpec = tween(300))
                        },
                        label = "SplashScreenTransition"
                    ) { isSplashVisible ->
                        if (isSplashVisible) {
                            KittyCasaSplashScreen(
                                onAnimationFinished = { showSplash = false }
                            )
                        } else {
                            MainScreen(viewModel = vm)
                        }
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets a recreated activity keep the newest link; onCreate
        // then skips it because savedInstanceState is not null.
        setIntent(intent)
        handleAuthDeepLink(intent)
    }

    private fun handleAuthDeepLink(intent: Intent?) {
        // A launch without a data URI, such as a launcher start, stops here.
        val data = intent?.data ?: return
        // Registra apenas esquema, host e caminho para não expor tokens no log
        android.util.Log.d("KittyCasaAuth", "Deep link recebido: ${data.scheme}://${data.host}${data.path}")

        // Verifica se é um link de autenticação: kittycasa://auth/callback
        if (data.scheme != "kittycasa" || data.host != "auth" || data.path != "/callback") {
            return
        }

        // Os parâmetros podem vir no fragment da URL (#param=value) ou na query.
        val fragmentParams = parseAuthParameters(data.fragment.orEmpty())
        // For each key the fragment value wins over the query value, so #error=a with ?error=b
        // gives a. The code parameter is read only from the query.
        val errorStr = fragmentParams["error"] ?: data.getQueryParameter("error")
        val errorDescription =
            fragmentParams["error_description"] ?: data.getQueryParameter("error_description")
        val accessToken = fragmentParams["access_token"] ?: data.getQueryParameter("access_token")
        val refreshToken = fragmentParams["refresh_token"] ?: data.getQueryParameter("refresh_token")
        val type = fragmentParams["type"] ?: data.getQueryParameter("type")
        val codeToken = data.getQueryParameter("code")

        android.util.Log.d(
            "KittyCasaAuth",
            "Tipo de autenticação recebido: $type, error: $errorStr, description: $errorDescription"
        )

        // Verifica erros retornados pelo servidor de autenticação
        if (!errorDescription.isNullOrBlank() || !errorStr.isNullOrBlank()) {
            // A blank description falls back to errorStr.
            val finalError = errorDescription?.ifBlank { null } ?: errorStr ?: "Falha na autenticação."
            // Expiry is checked first, so a description of "otp_expired" gives the renewal message
            // even with error=access_denied. A lone error=access_denied with no description maps
            // to the unauthorized message.
            val parsedError = when {
                finalError.contains("expired", ignoreCase = true) ||
                    finalError.contains("otp", ignoreCase = true) -> {
                    "O link de confirmação ou recuperação expirou. Por favor, solicite um novo link."
                }

                finalError.contains("access_denied", ignoreCase = true) -> {
                    "Acesso não autorizado pelo servidor de autenticação."
                }

                else -> finalError
            }
            android.util.Log.w("KittyCasaAuth", "Erro no callback de autenticação: $parsedError")
            // Returning here means any tokens in the same link are ignored once an error is
            // present.
            viewModel?.setAuthError(parsedError)
            return
        }

        // Fluxo de Recuperação de Senha
        if (type == "recovery" && !accessToken.isNullOrBlank()) {
            android.util.Log.d("KittyCasaAuth", "Token de recuperação recebido com sucesso. Iniciando modo de redefinição de senha.")
            // This is checked before the general token branch, so a recovery link never reaches
            // handleAuthCallback.
            viewModel?.startPasswordRecovery(accessToken)
            return
        }

        // Fluxo de confirmação de cadastro (signup) ou tokens regulares
        if (!accessToken.isNullOrBlank()) {
            android.util.Log.d("KittyCasaAuth", "Access token recebido")
            // A missing type is passed as "signup", and refreshToken may be null.
            viewModel?.handleAuthCallback(
                accessToken = accessToken,
                refreshToken = refreshToken,
                type = type ?: "signup"
            )
            return
        }

        // Fluxo OAuth via Authorization Code
        if (!codeToken.isNullOrBlank()) {
            android.util.Log.d("KittyCasaAuth", "Authorization code recebido")
            viewModel?.handleAuthCodeCallback(codeToken)
            return
        }

        // Reached only for an auth callback link that carries no error, access token or code.
        android.util.Log.w("KittyCasaAuth", "Deep link recebido, mas nenhum token/código foi encontrado")
    }

    /**
     * Splits on "&", then on the first "=" only, so values may contain "=". Pieces without "=" are
     * dropped, and for a repeated key toMap keeps the last value. Example: "a=1&b&c=x=y" gives
     * {a=1, c=x=y}.
     */
    private fun parseAuthParameters(fragment: String): Map<String, String> {
        if (fragment.isBlank()) return emptyMap()
        return fragment
            .split("&")
            .mapNotNull { part ->
                val keyValue = part.split("=", limit = 2)
                if (keyValue.size == 2) {
                    Uri.decode(keyValue[0]) to Uri.decode(keyValue[1])
                } else {
                    null
                }
            }
            .toMap()
    }

    override fun onResume() {
        super.onResume()
        // Atualiza o catálogo sempre que a activity volta ao primeiro plano.
        viewModel?.refreshCatalog()
    }
}

/*
 * Drives the sign-in screens through AppHarness: it types into tagged fields, clicks tagged
 * buttons, then polls until the message for each outcome appears. Every test gets its own
 * AppHarness, which starts a new SupabaseStandIn and clears the database singleton, and tearDown
 * closes it afterwards. Links the server would e-mail are read back with app.stand.lastLink().
 * Whether the server still accepts a session is checked with authStatus, using the token that Room
 * stores.
 */
package com.example

import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import com.example.data.local.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.SupabaseStandIn

/**
 * AuthScreen and ProfileScreen: sign-up, log-in, the password reset by e-mailed
 * token and sign-out, against the stand-in's Supabase Auth.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest {
    private val app = AppHarness()

    @After
    fun tearDown() = app.close()

    /**
     * Fills the three sign-up fields in order and submits. Callers first switch the form to
     * sign-up mode with auth_mode_signup.
     */
    private fun signUp(name: String, email: String, password: String) {
        app.type("auth_name_input", name)
        app.type("auth_email_input", email)
        app.type("auth_password_input", password)
        app.click("auth_submit_button")
    }

    @Test
    fun signUpAsksToConfirmTheEmail() {
        app.launch()
        app.click("auth_mode_signup")
        signUp("Nova", "nova@kittycasa.test", "segredo1")
        app.waitForText("Verifique seu e-mail para confirmar a conta")
        assertTrue(app.stand.lastLink()!!.contains("type=signup"))
        assertFalse(app.hasTag("nav_home"))
    }

    @Test
    fun signUpShowsEachFieldsErrorAndAKnownEmail() {
        app.launch()
        app.click("auth_mode_signup")
        // Each attempt breaks one field, so only one message can appear: a 1-character name, an
        // e-mail with no top-level domain, a 3-character password, and then an account that
        // already exists.
        signUp("A", "nova@kittycasa.test", "segredo1")
        app.waitForText("O nome de usuário deve ter pelo menos 2 caracteres.")
        signUp("Nova", "nova@kittycasa", "segredo1")
        app.waitForText("Por favor, digite um e-mail válido.")
        signUp("Nova", "nova@kittycasa.test", "123")
        app.waitForText("A senha deve ter no mínimo 6 caracteres para sua segurança.")
        signUp("Maria", "maria@kittycasa.test", "senha123")
        app.waitForText("Este e-mail já está cadastrado no Supabase. Faça login para continuar.")
        // None of the refused attempts got as far as issuing a link, so lastLink stays null.
        assertNull(app.stand.lastLink())
    }

    @Test
    fun logInGreetsByNameAfterAWrongPasswordIsRefused() {
        app.launch()
        app.type("auth_email_input", "maria@kittycasa.test")
        app.type("auth_password_input", "errada123")
        app.click("auth_submit_button")
        app.waitForText("E-mail ou senha incorretos. Verifique suas credenciais.")

        app.type("auth_password_input", "senha123")
        // The stand-in holds its answers back while its lock is held, so the request stays in flight.
        // The looper runs task by task here: while the spinner turns, idling it for a time only returns
        // once the request has ended.
        val standLock = SupabaseStandIn::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(app.stand)!!
        synchronized(standLock) {
            // The click action is called directly because app.click would then idle the looper for
            // 400 ms, and while the lock is held that idling only returns after the request ends.
            app.node("auth_submit_button").config[SemanticsActions.OnClick].action!!()
            var tasks = 0
            // Runs at most 200 looper tasks and stops as soon as the button is disabled. The cap
            // stops a button that never disables from looping forever, and the assertion then
            // fails.
            while (app.isEnabled("auth_submit_button") && tasks++ < 200) shadowOf(Looper.getMainLooper()).runOneTask()
            assertFalse("the button is disabled while loading", app.isEnabled("auth_submit_button"))
        }
        // Leaving the synchronized block releases the lock, so the answer arrives and the greeting
        // can appear.
        app.waitForText("Olá, Maria")
    }

    @Test
    fun forgotPasswordSendsTheLinkWhoseTokenSetsANewPassword() {
        app.launch()
        app.click("auth_forgot_password")
        app.type("auth_email_input", "maria@kittycasa.test")
        app.click("auth_submit_button")
        app.waitForText("Enviamos as instruções de redefinição")
        val link = Uri.parse(app.stand.lastLink())
        assertTrue(link.fragment!!.contains("type=recovery"))

        app.click("auth_mode_reset")
        // The token lies in the URL fragment between access_token= and the next &. For example,
        // access_token=abc&type=recovery gives abc.
        app.type("auth_reset_token_input", link.fragment!!.substringAfter("access_token=").substringBefore('&'))
        app.type("auth_new_password_input", "novaSenha9")
        app.click("auth_submit_button")
        app.waitForText("Senha alterada com sucesso! Entre com sua nova senha.")
        // Logging in with the new password shows that the reset took effect.
        app.login("maria@kittycasa.test", "novaSenha9")
    }

    @Test
    fun passwordResetErrorsAreShown() {
        app.launch()
        app.click("auth_forgot_password")
        app.type("auth_email_input", "maria@")
        app.click("auth_submit_button")
        app.waitForText("Digite um e-mail válido para recuperação.")

        app.click("auth_mode_reset")
        app.type("auth_reset_token_input", "token-invalido")
        // The length message is expected first, and only the second submit sends the invalid
        // token. After that refusal the reset fields stay on screen.
        app.type("auth_new_password_input", "123")
        app.click("auth_submit_button")
        app.waitForText("A nova senha deve ter no mínimo 6 caracteres.")
        app.type("auth_new_password_input", "novaSenha9")
        app.click("auth_submit_button")
        app.waitForText("Acesso não autorizado pelo Supabase.")
        assertTrue(app.hasTag("auth_reset_token_input"))
    }

    @Test
    fun signOutEndsTheSessionOnTheServerAndLocally() {
        app.launch()
        app.login("maria@kittycasa.test", "senha123")
        val sessions = AppDatabase.getInstance(app.activity).sessionDao()
        // The latest active session in Room supplies the same access token the app itself uses.
        val token = runBlocking { sessions.getLatestActiveSession() }!!.token
        assertEquals(200, app.authStatus("GET", "/auth/v1/user", token))

        app.click("nav_profile")
        app.click("profile_sign_out")
        app.waitFor("the sign-in screen") { app.hasTag("auth_submit_button") && !app.hasTag("nav_home") }
        // The same token that got 200 before sign-out now gets 403, so the server has ended the
        // session, and Room keeps no active session.
        assertEquals(403, app.authStatus("GET", "/auth/v1/user", token))
        assertNull(runBlocking { sessions.getLatestActiveSession() })
    }
}

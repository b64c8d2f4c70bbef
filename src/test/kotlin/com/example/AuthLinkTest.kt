package com.example

import androidx.compose.ui.semantics.SemanticsProperties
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
import org.robolectric.annotation.GraphicsMode

/**
 * kittycasa://auth/callback links, opening the app (onCreate) or reaching it while open
 * (onNewIntent): the sign-up confirmation signs in, the recovery link leads through
 * ResetPasswordDialog to the new password, and error, code or refused-token links show their
 * messages.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AuthLinkTest {
    private val app = AppHarness()

    @After
    fun tearDown() = app.close()

    /**
     * Joins every text piece of the auth_error node with the default ", " separator. Indexing
     * config throws if that node carries no Text.
     */
    private fun errorText() = app.node("auth_error").config[SemanticsProperties.Text].joinToString { it.text }

    @Test
    fun signUpLinkSignsIn() {
        app.launch()
        app.click("auth_mode_signup")
        app.type("auth_name_input", "Nova")
        app.type("auth_email_input", "nova@kittycasa.test")
        app.type("auth_password_input", "segredo1")
        app.click("auth_submit_button")
        app.waitForText("Verifique seu e-mail")

        // Relaunching with the confirmation link acts like opening the app from the email. The
        // greeting with the sign-up name shows that the user is signed in.
        app.relaunch(app.stand.lastLink()!!)
        app.waitForText("Olá, Nova")
    }

    @Test
    fun recoveryLinkSetsANewPasswordThroughTheDialogAndSignsOut() {
        app.launch()
        app.click("auth_forgot_password")
        app.type("auth_email_input", "maria@kittycasa.test")
        app.click("auth_submit_button")
        app.waitForText("Enviamos as instruções de redefinição")
        val link = app.stand.lastLink()!!
        app.click("auth_mode_login")
        // Signing in first means the recovery link arrives while a session is active; the checks
        // below show that this session is then ended.
        app.login("maria@kittycasa.test", "senha123")

        app.openLink(link)
        app.waitFor("the recovery dialog") { app.hasTag("save_new_password_button") }
        // "curta" has five characters, so the length rule fails first. The next attempt fixes the
        // length but leaves the confirmation different, which shows the mismatch message.
        app.type("recovery_new_password_input", "curta")
        app.type("recovery_confirm_password_input", "curta")
        app.click("save_new_password_button")
        app.waitForText("A senha deve ter pelo menos 6 caracteres.")
        app.type("recovery_new_password_input", "novaSenha9")
        app.click("save_new_password_button")
        app.waitForText("A confirmação de senha não confere.")
        app.type("recovery_confirm_password_input", "novaSenha9")
        app.click("save_new_password_button")

        app.waitFor("the success banner on the sign-in screen") {
            !app.hasTag("save_new_password_button") && app.hasTag("auth_success") && !app.hasTag("nav_home")
        }
        assertTrue(app.hasText("Senha alterada com sucesso! Entre com sua nova senha."))
        // No active session is left in Room, so the user must sign in again with the new password.
        assertNull(runBlocking { AppDatabase.getInstance(app.activity).sessionDao().getLatestActiveSession() })
        app.login("maria@kittycasa.test", "novaSenha9")
    }

    @Test
    fun errorAndCodeLinksShowTheirMessages() {
        // The error parameters come after "#", and the app must map this code to its expiry
        // message.
        app.launch("kittycasa://auth/callback#error=access_denied&error_code=otp_expired&error_description=Email+link+is+invalid+or+has+expired")
        app.waitFor("the expiry message") { app.hasTag("auth_error") }
        assertEquals("O link de confirmação ou recuperação expirou. Por favor, solicite um novo link.", errorText())
        // Dismissed, the message stays away when a rotation recreates the activity with the same link.
        app.click("auth_mode_signup")
        assertFalse(app.hasTag("auth_error"))
        // recreate brings the activity back with the same intent, and the dismissed message must
        // not return.
        app.controller.recreate()
        app.advance(300)
        assertFalse(app.hasTag("auth_error"))

        app.openLink("kittycasa://auth/callback#error=access_denied")
        app.waitForText("Acesso não autorizado pelo servidor de autenticação.")

        app.openLink("kittycasa://auth/callback#access_token=revogado&type=signup")
        app.waitForText("O link de autenticação expirou ou não é mais válido.")

        // A "?code=" link must end in an error that mentions "código", with the sign-in screen
        // still shown.
        app.openLink("kittycasa://auth/callback?code=4f2a9c")
        app.waitFor("the code-flow error") { app.hasTag("auth_error") && errorText().contains("código") }
        assertTrue(app.hasTag("auth_submit_button"))

        // A recovery link whose token the server refuses: the dialog shows the error and stays.
        app.openLink("kittycasa://auth/callback#access_token=vencido&type=recovery")
        app.type("recovery_new_password_input", "novaSenha9")
        app.type("recovery_confirm_password_input", "novaSenha9")
        app.click("save_new_password_button")
        app.waitForText("Acesso não autorizado pelo Supabase.")
        assertTrue(app.hasTag("save_new_password_button"))
    }
}

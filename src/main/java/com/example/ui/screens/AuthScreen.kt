/*
 * Renders the signed-out form in one of four modes: log in, sign up, request a reset link, or set
 * a new password. It sends the typed values out through callbacks. Login and sign-up get their
 * progress and outcome back through the isLoading, error and successMessage parameters. The two
 * reset flows get theirs through a result callback that writes local state. The shown messages
 * prefer the parameters over that local state, and busy merges isLoading with the local in-flight
 * flag, so the controls disable while either kind of request runs. AuthModeButton, AuthBanner and
 * AuthTextField are the styled pieces the form is built from.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.ui.components.KittyBowDoodle

/**
 * Chooses which fields, subtitle, submit label and footer link the screen shows. Only LOGIN and
 * SIGN_UP have buttons in the top row; FORGOT_PASSWORD and RESET_PASSWORD are reached through the
 * footer links.
 */
private enum class AuthMode { LOGIN, SIGN_UP, FORGOT_PASSWORD, RESET_PASSWORD }

/**
 * Shown without a session: log in, sign up, request the password reset link by e-mail and set a
 * new password with the token from that link. The fields are checked by AuthBackendService, so
 * this screen only shows the messages it returns.
 */
@Composable
fun AuthScreen(
    isLoading: Boolean,
    error: String?,
    successMessage: String?,
    onLogin: (String, String) -> Unit,
    onSignUp: (String, String, String) -> Unit,
    onRequestPasswordReset: (String, (Result<String>) -> Unit) -> Unit,
    onResetPassword: (String, String, (Result<Unit>) -> Unit) -> Unit,
    onClearError: () -> Unit
) {
    // The form starts in LOGIN. remember keeps every value here across recompositions but not
    // after the screen leaves composition, so coming back starts again at login with empty fields.
    var mode by remember { mutableStateOf(AuthMode.LOGIN) }
    var name by remember { mutableStateOf("") }
    // One email value is shared by LOGIN, SIGN_UP and FORGOT_PASSWORD, and switchMode never clears
    // it, so an address typed for login is already filled in when the user asks for a reset link.
    var email by remember { mutableStateOf("") }
    // The login password survives mode switches; only a successful password reset clears it.
    var password by remember { mutableStateOf("") }
    // The token and the new password are only shown and sent in RESET_PASSWORD.
    var resetToken by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    // One flag drives the eye toggle of both password fields.
    var passwordVisible by remember { mutableStateOf(false) }
    // The reset link and the new password answer through onResult only, without isLoading, error
    // or successMessage, so their state is kept here.
    var resetInFlight by remember { mutableStateOf(false) }
    // These are written only by the two reset callbacks and the reset success branch, and cleared
    // by clearMessages and at the start of each reset request.
    var localError by remember { mutableStateOf<String?>(null) }
    var localSuccess by remember { mutableStateOf<String?>(null) }

    // A running reset request counts as busy even when isLoading is false, so the mode buttons,
    // the footer link and submit all disable until its callback arrives.
    val busy = isLoading || resetInFlight
    // The parameter wins: while the caller supplies a non-null error, a local reset error stays
    // hidden behind it.
    val errorText = error ?: localError
    // The same precedence applies to success text: a caller's successMessage hides the local one.
    val successText = successMessage ?: localSuccess

    // Editing a field or switching mode drops the messages shown so far.
    fun clearMessages() {
        // Both local messages are dropped here, and the caller-owned messages can only be reached
        // through onClearError, so the caller decides what that clears.
        localError = null
        localSuccess = null
        onClearError()
    }

    // The mode changes but no field text is cleared; only the visibility flag and the messages are
    // reset.
    fun switchMode(newMode: AuthMode) {
        mode = newMode
        // Hiding the password again on every switch stops a revealed password from staying visible
        // in the next mode's field.
        passwordVisible = false
        clearMessages()
    }

    // Dispatches on the current mode and sends the values as typed. Only the reset token is
    // trimmed, and no field is checked before sending.
    fun submit() {
        when (mode) {
            // Login and sign-up only fire the callback; busy and the banners then follow the
            // isLoading, error and successMessage parameters.
            AuthMode.LOGIN -> onLogin(email, password)
            AuthMode.SIGN_UP -> onSignUp(name, email, password)
            AuthMode.FORGOT_PASSWORD -> {
                // Old local banners are cleared first so they don't sit beside the new result.
                // resetInFlight keeps busy true until the callback runs.
                localError = null
                localSuccess = null
                resetInFlight = true
                // The callback clears resetInFlight on both outcomes. On failure, an exception
                // with a null message falls back to a fixed text.
                onRequestPasswordReset(email) { result ->
                    resetInFlight = false
                    result
                        .onSuccess { localSuccess = it }
                        .onFailure { localError = it.message ?: "Não foi possível enviar o link de redefinição." }
                }
            }
            // Mirrors the FORGOT_PASSWORD branch: clear the local messages, mark the request in
            // flight, and let the callback end it.
            AuthMode.RESET_PASSWORD -> {
                localError = null
                localSuccess = null
                resetInFlight = true
                // trim drops spaces or line breaks around a pasted token, so "  abc\n" is sent as
                // "abc". newPassword is sent untouched.
                onResetPassword(resetToken.trim(), newPassword) { result ->
                    resetInFlight = false
                    result
                        .onSuccess {
                            // Back to login, where the new password is used.
                            mode = AuthMode.LOGIN
                            // Mode is set directly, not through switchMode, so clearMessages
                            // doesn't run and the success text set below survives the move. The
                            // old login password and both reset fields are emptied, while email
                            // stays for the next login.
                            password = ""
                            newPassword = ""
                            resetToken = ""
                            // This banner remains in LOGIN until a field edit or a mode switch
                            // calls clearMessages.
                            localSuccess = "Senha alterada com sucesso! Entre com sua nova senha."
                        }
                        .onFailure { localError = it.message ?: "Não foi possível redefinir a senha." }
                }
            }
        }
    }

    // The outer Box paints the theme background across the whole screen behind the scrolling form.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // verticalScroll lets the form scroll when its content is taller than the space available.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The doodle, title and per-mode subtitle head every mode; only the subtitle text
            // changes.
            KittyBowDoodle(iconSize = 56.dp)
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Kitty Casa",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The subtitle follows the same mode switch as the fields below it.
            Text(
                text = when (mode) {
                    AuthMode.LOGIN -> "Entre para ver suas ofertas favoritas."
                    AuthMode.SIGN_UP -> "Crie sua conta para salvar seus favoritos."
                    AuthMode.FORGOT_PASSWORD -> "Informe seu e-mail para receber o link de redefinição de senha."
                    AuthMode.RESET_PASSWORD -> "Cole o token do link recebido por e-mail e crie uma nova senha."
                },
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(20.dp))

            // In the two reset modes neither top button is selected, and tapping either one leaves
            // the reset flow.
            Row(modifier = Modifier.fillMaxWidth()) {
                // weight(1f) on both buttons splits the row width equally around the 12 dp spacer.
                AuthModeButton(
                    text = "Entrar",
                    selected = mode == AuthMode.LOGIN,
                    enabled = !busy,
                    tag = "auth_mode_login",
                    onClick = { switchMode(AuthMode.LOGIN) },
                    modifier = Modifier.weight(1f)
                )
                Spacer(modifier = Modifier.width(12.dp))
                AuthModeButton(
                    text = "Criar conta",
                    selected = mode == AuthMode.SIGN_UP,
                    enabled = !busy,
                    tag = "auth_mode_signup",
                    onClick = { switchMode(AuthMode.SIGN_UP) },
                    modifier = Modifier.weight(1f)
                )
            }
            Spacer(modifier = Modifier.height(16.dp))

            // The error and success banners are independent, so both can show at once, with the
            // error on top: for example, a caller error beside a local reset success.
            if (errorText != null) {
                AuthBanner(
                    text = errorText,
                    tag = "auth_error",
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer
                )
            }
            if (successText != null) {
                AuthBanner(
                    text = successText,
                    tag = "auth_success",
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }

            // Field visibility by mode: name only in SIGN_UP; email everywhere but RESET_PASSWORD;
            // password in LOGIN and SIGN_UP; token and new password only in RESET_PASSWORD.
            if (mode == AuthMode.SIGN_UP) {
                // Each field's onValueChange also calls clearMessages, so the first keystroke
                // after a result dismisses its banner.
                AuthTextField(
                    value = name,
                    onValueChange = {
                        name = it
                        clearMessages()
                    },
                    label = "Nome",
                    icon = Icons.Filled.Person,
                    tag = "auth_name_input"
                )
                Spacer(modifier = Modifier.height(12.dp))
            }

            if (mode != AuthMode.RESET_PASSWORD) {
                AuthTextField(
                    value = email,
                    onValueChange = {
                        email = it
                        clearMessages()
                    },
                    label = "E-mail",
                    icon = Icons.Filled.Email,
                    tag = "auth_email_input",
                    keyboardType = KeyboardType.Email
                )
                Spacer(modifier = Modifier.height(12.dp))
            }

            if (mode == AuthMode.LOGIN || mode == AuthMode.SIGN_UP) {
                // This field's eye toggle flips the passwordVisible flag shared with the
                // new-password field.
                AuthTextField(
                    value = password,
                    onValueChange = {
                        password = it
                        clearMessages()
                    },
                    label = "Senha",
                    icon = Icons.Filled.Lock,
                    tag = "auth_password_input",
                    isPassword = true,
                    passwordVisible = passwordVisible,
                    onTogglePasswordVisible = { passwordVisible = !passwordVisible }
                )
                Spacer(modifier = Modifier.height(12.dp))
            }

            if (mode == AuthMode.RESET_PASSWORD) {
                // The token field uses the default text keyboard and shows its text in the clear.
                AuthTextField(
                    value = resetToken,
                    onValueChange = {
                        resetToken = it
                        clearMessages()
                    },
                    label = "Token do link",
                    icon = Icons.Filled.Key,
                    tag = "auth_reset_token_input"
                )
                Spacer(modifier = Modifier.height(12.dp))
                // The new-password field is masked under the shared visibility flag, like the
                // login password.
                AuthTextField(
                    value = newPassword,
                    onValueChange = {
                        newPassword = it
                        clearMessages()
                    },
                    label = "Nova senha",
                    icon = Icons.Filled.Lock,
                    tag = "auth_new_password_input",
                    isPassword = true,
                    passwordVisible = passwordVisible,
                    onTogglePasswordVisible = { passwordVisible = !passwordVisible }
                )
                Spacer(modifier = Modifier.height(12.dp))
            }

            Spacer(modifier = Modifier.height(8.dp))
            // Enabled whenever not busy, empty fields included; submit reads the field values as
            // they are at the moment of the tap.
            Button(
                onClick = { submit() },
                enabled = !busy,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .testTag("auth_submit_button"),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                // The spinner replaces the label while a request is in flight; the button is
                // disabled then, so it can't submit twice.
                if (busy) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )
                } else {
                    // The label names the action of the current mode, matching the branch submit
                    // will take.
                    Text(
                        text = when (mode) {
                            AuthMode.LOGIN -> "Entrar"
                            AuthMode.SIGN_UP -> "Criar conta"
                            AuthMode.FORGOT_PASSWORD -> "Enviar link"
                            AuthMode.RESET_PASSWORD -> "Salvar nova senha"
                        },
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))
            // The footer links form the reset path: LOGIN goes to FORGOT_PASSWORD, which goes on
            // to RESET_PASSWORD, and RESET_PASSWORD can go back for a new link. SIGN_UP shows no
            // link.
            when (mode) {
                AuthMode.LOGIN -> TextButton(
                    onClick = { switchMode(AuthMode.FORGOT_PASSWORD) },
                    enabled = !busy,
                    modifier = Modifier.testTag("auth_forgot_password")
                ) {
                    Text("Esqueci minha senha")
                }
                AuthMode.FORGOT_PASSWORD -> TextButton(
                    onClick = { switchMode(AuthMode.RESET_PASSWORD) },
                    enabled = !busy,
                    modifier = Modifier.testTag("auth_mode_reset")
                ) {
                    Text("Já tenho o token do link")
                }
                // This link shares the auth_forgot_password tag with the LOGIN link. Only one when
                // branch is composed at a time, so the tag stays unique on screen.
                AuthMode.RESET_PASSWORD -> TextButton(
                    onClick = { switchMode(AuthMode.FORGOT_PASSWORD) },
                    enabled = !busy,
                    modifier = Modifier.testTag("auth_forgot_password")
                ) {
                    Text("Pedir um novo link")
                }
                // In SIGN_UP the way back to login is the top row's button.
                AuthMode.SIGN_UP -> Unit
            }
        }
    }
}

/**
 * The selected state swaps a filled Button for an OutlinedButton. Tag, click and shape are the
 * same in both branches, so a test finds the button by tag whichever state it is in.
 */
@Composable
private fun AuthModeButton(
    text: String,
    selected: Boolean,
    enabled: Boolean,
    tag: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    if (selected) {
        Button(
            onClick = onClick,
            enabled = enabled,
            modifier = modifier.testTag(tag),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text(text)
        }
    } else {
        OutlinedButton(
            onClick = onClick,
            enabled = enabled,
            modifier = modifier.testTag(tag),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text(text)
        }
    }
}

/**
 * The test tag sits on the Text rather than the Surface, so a test can read the message by tag.
 * The bottom padding spaces stacked banners from each other and from the first field.
 */
@Composable
private fun AuthBanner(
    text: String,
    tag: String,
    containerColor: Color,
    contentColor: Color
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 14.dp),
        color = containerColor,
        shape = RoundedCornerShape(10.dp)
    ) {
        Text(
            text = text,
            color = contentColor,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier
                .padding(10.dp)
                .testTag(tag),
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * isPassword adds the eye button, masks the text unless passwordVisible is true, and forces the
 * password keyboard, overriding any keyboardType passed in.
 */
@Composable
private fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: ImageVector,
    tag: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    passwordVisible: Boolean = false,
    onTogglePasswordVisible: () -> Unit = {}
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        leadingIcon = { Icon(icon, contentDescription = null) },
        modifier = Modifier
            .fillMaxWidth()
            .testTag(tag),
        trailingIcon = if (isPassword) {
            {
                // The icon shows what a tap will do: VisibilityOff while the text is shown,
                // Visibility while it is masked.
                IconButton(onClick = onTogglePasswordVisible) {
                    Icon(
                        imageVector = if (passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = if (passwordVisible) "Ocultar senha" else "Mostrar senha"
                    )
                }
            }
        } else {
            // A null trailing icon leaves the slot empty for fields that are not passwords.
            null
        },
        visualTransformation = if (isPassword && !passwordVisible) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isPassword) KeyboardType.Password else keyboardType
        ),
        shape = RoundedCornerShape(12.dp),
        singleLine = true
    )
}

package com.example.data.backend

/**
 * Recebe callbacks com authorization code.
 *
 * NÃO FAZ exchange local de PKCE.
 */
private suspend fun handleAuthCodeCallbackBody(code: String): Result<AuthSession> {
    if (code.isBlank()) {
        return Result.failure(
            IllegalArgumentException("Código de autenticação vazio.")
        )
    }

    // Any non-blank code always fails here; no code exchange is attempted.
    return Result.failure(
        IllegalStateException(
            "O Supabase retornou um código PKCE, mas o aplicativo ainda não iniciou esse fluxo. " +
                    "Use o fluxo de access_token configurado para o Kitty Casa."
        )
    )
}

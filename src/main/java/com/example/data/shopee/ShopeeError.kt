package com.example.data.shopee

/**
 * Not a Throwable, so values are returned rather than thrown; being sealed, a `when` over the
 * subclasses needs no else branch. Each default message is user-facing text, and ServerError's
 * includes its statusCode. Only NetworkError, ServerError and UnknownError can carry a cause; the
 * others always leave it null.
 */
sealed class ShopeeError(
    val message: String,
    val cause: Throwable? = null
) {

    /**
     * Falha ao conectar ao servidor.
     */
    class NetworkError(
        message: String = "Não foi possível conectar ao servidor. Verifique sua internet.",
        cause: Throwable? = null
    ) : ShopeeError(message, cause)

    /**
     * Erro do servidor, com o código de status recebido.
     */
    class ServerError(
        val statusCode: Int,
        message: String = "Instabilidade no servidor proxy ($statusCode). Tente novamente mais tarde.",
        cause: Throwable? = null
    ) : ShopeeError(message, cause)

    /**
     * Sessão expirada ou operação não autorizada.
     */
    class AuthenticationError(
        message: String = "Sessão expirada ou não autorizada para esta operação."
    ) : ShopeeError(message)

    /**
     * Parâmetros inválidos para a consulta.
     */
    class InvalidRequestError(
        message: String = "Parâmetros inválidos para a consulta."
    ) : ShopeeError(message)

    /**
     * Excesso de requisições em curto intervalo.
     */
    class RateLimitError(
        message: String = "Muitas requisições em curto intervalo. Aguarde alguns segundos."
    ) : ShopeeError(message)

    /**
     * Nenhum produto ou oferta para os filtros selecionados.
     */
    class EmptyDataError(
        message: String = "Nenhum produto ou oferta encontrado para os filtros selecionados."
    ) : ShopeeError(message)

    /**
     * Exceção desconhecida não classificada.
     */
    class UnknownError(
        message: String = "Ocorreu um erro inesperado ao carregar dados.",
        cause: Throwable? = null
    ) : ShopeeError(message, cause)
}

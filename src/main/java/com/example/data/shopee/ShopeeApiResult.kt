/*
 * Wraps a Shopee call's outcome as success data, a ShopeeError, loading or empty, with helpers to
 * read, chain and transform it; only Success carries data.
 */
package com.example.data.shopee

sealed class ShopeeApiResult<out T> {
    data class Success<out T>(val data: T) : ShopeeApiResult<T>()
    data class Error(val error: ShopeeError) : ShopeeApiResult<Nothing>()
    data object Loading : ShopeeApiResult<Nothing>()
    data object Empty : ShopeeApiResult<Nothing>()

    val isSuccess: Boolean get() = this is Success
    val isError: Boolean get() = this is Error
    val isLoading: Boolean get() = this is Loading
    val isEmpty: Boolean get() = this is Empty

    fun getOrNull(): T? = if (this is Success) data else null

    fun getOrDefault(defaultValue: @UnsafeVariance T): T =
        if (this is Success) data else defaultValue

    /**
     * Gives the error's cause, or a new Exception built from its message when cause is null; other
     * states give null.
     */
    fun exceptionOrNull(): Throwable? = if (this is Error) error.cause ?: Exception(error.message) else null

    inline fun onSuccess(action: (T) -> Unit): ShopeeApiResult<T> {
        if (this is Success) action(data)
        return this
    }

    inline fun onError(action: (ShopeeError) -> Unit): ShopeeApiResult<T> {
        if (this is Error) action(error)
        return this
    }

    /**
     * Only Success runs transform; Error is rebuilt around the same error so its type becomes R.
     */
    inline fun <R> map(transform: (T) -> R): ShopeeApiResult<R> {
        return when (this) {
            is Success -> Success(transform(data))
            is Error -> Error(error)
            is Loading -> Loading
            is Empty -> Empty
        }
    }
}

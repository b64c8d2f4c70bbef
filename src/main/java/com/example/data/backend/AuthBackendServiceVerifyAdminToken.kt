/*
 * Reports whether a token belongs to a server-side admin user, answering false for a blank token,
 * missing configuration, failed lookup or any exception.
 */
package com.example.data.backend

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun AuthBackendService.verifyAdminToken(token: String): Boolean = withContext(Dispatchers.IO) {
    if (token.isBlank()) return@withContext false
    if (!isConfigured()) return@withContext false

    try {
        val user = fetchAuthenticatedUser(token) ?: return@withContext false
        isServerAdminUser(user)
    } catch (e: Exception) {
        false
    }
}

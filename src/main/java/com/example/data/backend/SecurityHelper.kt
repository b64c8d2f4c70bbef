package com.example.data.backend

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.regex.Pattern
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Helper para operaciones criptográficas e integridad de sesión.
 * Construido usando MessageDigest, SecretKeyFactory y SecureRandom de Java.
 */
object SecurityHelper {

    // "Pimienta" global añadida a los hashes
    private const val PEPPER = "PEPPER_PLACEHOLDER"

    private const val PBKDF2_ITERATIONS = 600_000

    private val random = SecureRandom()

    // 1. Genera un Salt aleatorio de 16 bytes en Base64
    fun generateSalt(): String {
        val saltBytes = ByteArray(16)
        random.nextBytes(saltBytes)
        return android.util.Base64.encodeToString(saltBytes, android.util.Base64.NO_WRAP)
    }

    // 2. Hashea una contraseña con PBKDF2-HMAC-SHA256, Salt y Pimienta
    fun hashPassword(password: String, salt: String): String {
        // Hash = PBKDF2-HMAC-SHA256(Password + Pepper, Salt), 600.000 iteraciones, 256 bits
        val spec = PBEKeySpec((password + PEPPER).toCharArray(), salt.toByteArray(Charsets.UTF_8), PBKDF2_ITERATIONS, 256)
        val hashBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        return android.util.Base64.encodeToString(hashBytes, android.util.Base64.NO_WRAP)
    }

    private fun looksLikeSha256Digest(value: String): Boolean {
        val isHex = value.length == 64 &&
            value.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
        val isBase64 = value.length == 44 && value.endsWith("=") &&
            value.all { it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9' || it == '+' || it == '/' || it == '=' }
        return isHex || isBase64
    }

    private fun bytesToHex(bytes: ByteArray): String {
        val sb = java.lang.StringBuilder()
        for (b in bytes) {
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }

    // 3. Verifica si una contraseña coincide con el hash guardado
    fun verifyPassword(password: String, salt: String?, expectedHash: String?): Boolean {
        if (expectedHash.isNullOrBlank() || password.isEmpty()) return false
        
        val cleanExpected = expectedHash.trim()
        val trimmedSalt = salt?.trim() ?: ""

        // A. Probar formato principal (PBKDF2-HMAC-SHA256(Password + Pepper, Salt), Base64)
        if (trimmedSalt.isNotEmpty() && MessageDigest.isEqual(hashPassword(password, trimmedSalt).toByteArray(Charsets.UTF_8), cleanExpected.toByteArray(Charsets.UTF_8))) {
            return true
        }

        // --- FORMATOS ALTERNATIVOS ---

        // B. Intentar con un formato anterior: SHA-256(Salt + Password + Pepper), Base64 (NO_WRAP o DEFAULT)
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            val combined = trimmedSalt + password + PEPPER
            val hashBytes = digest.digest(combined.toByteArray(Charsets.UTF_8))
            val base64Hash = android.util.Base64.encodeToString(hashBytes, android.util.Base64.DEFAULT).trim()
            if (MessageDigest.isEqual(base64Hash.toByteArray(Charsets.UTF_8), cleanExpected.toByteArray(Charsets.UTF_8))) {
                return true
            }
        } catch (_: Exception) {}

        // C. Intentar con un formato anterior 1: SHA-256(Salt + Password)
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            val combined = trimmedSalt + password
            val hashBytes = digest.digest(combined.toByteArray(Charsets.UTF_8))
            val base64Hash = android.util.Base64.encodeToString(hashBytes, android.util.Base64.NO_WRAP).trim()
            if (MessageDigest.isEqual(base64Hash.toByteArray(Charsets.UTF_8), cleanExpected.toByteArray(Charsets.UTF_8))) {
                return true
            }
        } catch (_: Exception) {}

        // D. Intentar con un formato anterior 2: SHA-256(Password + Salt)
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            val combined = password + trimmedSalt
            val hashBytes = digest.digest(combined.toByteArray(Charsets.UTF_8))
            val base64Hash = android.util.Base64.encodeToString(hashBytes, android.util.Base64.NO_WRAP).trim()
            if (MessageDigest.isEqual(base64Hash.toByteArray(Charsets.UTF_8), cleanExpected.toByteArray(Charsets.UTF_8))) {
                return true
            }
        } catch (_: Exception) {}

        // E. Intentar con formato Hexadecimal SHA-256(Salt + Password + Pepper)
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            val combined = trimmedSalt + password + PEPPER
            val hashBytes = digest.digest(combined.toByteArray(Charsets.UTF_8))
            val hexHash = bytesToHex(hashBytes)
            if (hexHash.equals(cleanExpected, ignoreCase = true)) {
                return true
            }
        } catch (_: Exception) {}

        // F. Intentar con Hexadecimal SHA-256(Salt + Password)
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            val combined = trimmedSalt + password
            val hashBytes = digest.digest(combined.toByteArray(Charsets.UTF_8))
            val hexHash = bytesToHex(hashBytes)
            if (hexHash.equals(cleanExpected, ignoreCase = true)) {
                return true
            }
        } catch (_: Exception) {}

        // F2. Intentar con Hexadecimal SHA-256(Password + Salt)
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            val combined = password + trimmedSalt
            val hashBytes = digest.digest(combined.toByteArray(Charsets.UTF_8))
            val hexHash = bytesToHex(hashBytes)
            if (hexHash.equals(cleanExpected, ignoreCase = true)) {
                return true
            }
        } catch (_: Exception) {}

        // G. Intentar SHA-256 simple de la contraseña (hexadecimal y Base64)
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(password.toByteArray(Charsets.UTF_8))
            if (bytesToHex(hashBytes).equals(cleanExpected, ignoreCase = true)) {
                return true
            }
            val base64Hash = android.util.Base64.encodeToString(hashBytes, android.util.Base64.NO_WRAP).trim()
            if (MessageDigest.isEqual(base64Hash.toByteArray(Charsets.UTF_8), cleanExpected.toByteArray(Charsets.UTF_8))) {
                return true
            }
        } catch (_: Exception) {}

        // H. Texto plano puro (solo si el valor guardado no tiene forma de hash SHA-256)
        if (!looksLikeSha256Digest(cleanExpected) &&
            MessageDigest.isEqual(password.toByteArray(Charsets.UTF_8), cleanExpected.toByteArray(Charsets.UTF_8))) {
            return true
        }

        return false
    }

    // 4. Genera un token de sesión (UUID sin guiones + marca de tiempo)
    fun generateSecureToken(): String {
        val uuid = UUID.randomUUID().toString().replace("-", "")
        return "kc_sess_${uuid}_${System.currentTimeMillis()}"
    }

    // 5. Validación de Email por expresión regular
    private val EMAIL_REGEX = Pattern.compile(
        "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$"
    )

    fun isValidEmail(email: String): Boolean {
        return email.isNotBlank() && EMAIL_REGEX.matcher(email.trim()).matches()
    }
}

package com.example.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

// One client for every product image, so connections are pooled between cards.
private val imageHttpClient = OkHttpClient()

/**
 * Shows a product image: http(s) URLs from the catalogue are downloaded with OkHttp, file:// URIs
 * (what ImageStorageService writes) and plain paths are decoded from disk. Without an image, or
 * when it fails to load, a plain placeholder of the same size shows instead.
 */
@Composable
fun ProductImage(
    imageUrl: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier
) {
    // Loaded off the main thread; keyed by the URL, so a changed image reloads.
    val bitmap by produceState<ImageBitmap?>(initialValue = null, imageUrl) {
        value = withContext(Dispatchers.IO) { loadProductBitmap(imageUrl) }
    }

    val loaded = bitmap
    if (loaded != null) {
        Image(
            bitmap = loaded,
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = ContentScale.Crop
        )
    } else {
        Box(
            modifier = modifier
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .testTag("product_image_placeholder")
        )
    }
}

private fun loadProductBitmap(imageUrl: String?): ImageBitmap? {
    if (imageUrl.isNullOrBlank()) return null
    return try {
        val bitmap = if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            imageHttpClient.newCall(Request.Builder().url(imageUrl).build()).execute().use { response ->
                val bytes = if (response.isSuccessful) response.body?.bytes() else null
                bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            }
        } else {
            BitmapFactory.decodeFile(imageUrl.removePrefix("file://"))
        }
        bitmap?.asImageBitmap()
    } catch (e: Exception) {
        // A failed download or decode leaves the placeholder in place.
        null
    }
}

package com.example.data.backend

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageStorageService(private val context: Context) {

    /**
     * Created on first use, and mkdirs makes the nested folders.
     */
    private val mediaDirectory: File by lazy {
        File(context.filesDir, "backend_media/products").apply {
            if (!exists()) mkdirs()
        }
    }

    suspend fun saveProductImage(productId: String, uri: Uri): Result<String> = withContext(Dispatchers.IO) {
        try {
            // A null stream, or an image BitmapFactory cannot decode, returns a failure early.
            val loadedBitmap = context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it)
            } ?: return@withContext Result.failure(IllegalArgumentException("Não foi possível acessar ou ler a imagem selecionada."))

            val maxSide = 1280
            val scaledBitmap = if (loadedBitmap.width > maxSide || loadedBitmap.height > maxSide) {
                // For example, 4000x3000 gives a ratio of 0.32 and so 1280x960, which keeps the
                // aspect ratio.
                val ratio = maxSide.toFloat() / maxOf(loadedBitmap.width, loadedBitmap.height).toFloat()
                val targetW = (loadedBitmap.width * ratio).toInt()
                val targetH = (loadedBitmap.height * ratio).toInt()
                Bitmap.createScaledBitmap(loadedBitmap, targetW, targetH, true)
            } else {
                loadedBitmap
            }

            val sanitizedProductId = productId.replace(Regex("[^a-zA-Z0-9_-]"), "_")
            // The millisecond timestamp gives each save for a product its own file name.
            val fileName = "product_${sanitizedProductId}_${System.currentTimeMillis()}.jpg"
            val targetFile = File(mediaDirectory, fileName)

            FileOutputStream(targetFile).use { fos ->
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 92, fos)
                fos.flush()
            }

            if (scaledBitmap != loadedBitmap) {
                scaledBitmap.recycle()
            }
            loadedBitmap.recycle()

            Result.success("file://${targetFile.absolutePath}")
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

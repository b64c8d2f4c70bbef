/*
 * Saves a product, first uploading a new image when one is given and storing the returned URL on
 * the product.
 */
package com.example.ui

import android.net.Uri
import com.example.data.local.entity.ProductEntity

internal suspend fun saveProductWithImage(
    viewModel: KittyCasaViewModel,
    product: ProductEntity,
    imageUri: Uri?,
) {
    var finalProduct = product
    if (imageUri != null) {
        val uploadResult = viewModel.repository.uploadProductImage(product.id, imageUri)
        // A failed upload or a null URL does not stop the save. The product is then stored with
        // its existing imageUrl.
        if (uploadResult.isSuccess) {
            uploadResult.getOrNull()?.let { url ->
                finalProduct = finalProduct.copy(imageUrl = url)
            }
        }
    }
    viewModel.repository.saveProduct(finalProduct)
}

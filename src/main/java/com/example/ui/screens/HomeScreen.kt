package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.local.entity.CategoryEntity
import com.example.data.local.entity.ProductEntity
import com.example.ui.components.KittyBowDoodle
import com.example.ui.components.SparkleDoodle

/**
 * Start tab: greeting, category chips (a tap selects the category and MainScreen opens the
 * catalogue), rows of featured and all products, and a button to the full catalogue.
 */
@Composable
fun HomeScreen(
    userName: String,
    products: List<ProductEntity>,
    categories: List<CategoryEntity>,
    favoriteIds: Set<String>,
    onCategoryClick: (String) -> Unit,
    onProductClick: (ProductEntity) -> Unit,
    onToggleFavorite: (ProductEntity) -> Unit,
    onOfferClick: (ProductEntity) -> Unit,
    onExploreClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Featured products get their own row; the rest follow under "Novidades".
    val featuredProducts = products.filter { it.featured }
    val otherProducts = products.filterNot { it.featured }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item(key = "greeting") {
            Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Olá, $userName",
                        style = MaterialTheme.typography.headlineMedium,
                        modifier = Modifier.testTag("home_greeting")
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    KittyBowDoodle(iconSize = 28.dp)
                }
                Text(
                    text = "Achadinhos fofos para deixar sua casa ainda mais linda.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        if (categories.isNotEmpty()) {
            item(key = "categories") {
                Column {
                    HomeSectionTitle("Categorias")
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        items(
                            count = categories.size,
                            key = CategoryItemsKeyLookup({ it.id }, categories),
                            contentType = CategoryItemsContentTypeLookup(CategoryItemsDefaultContentType, categories),
                            itemContent = { index -> CategoryItemContent(categories, onCategorySelected = onCategoryClick)(this, index) }
                        )
                    }
                }
            }
        }

        if (featuredProducts.isNotEmpty()) {
            item(key = "featured") {
                HomeProductRow(
                    title = "Em Destaque",
                    products = featuredProducts,
                    favoriteIds = favoriteIds,
                    onProductClick = onProductClick,
                    onToggleFavorite = onToggleFavorite,
                    onOfferClick = onOfferClick
                )
            }
        }

        item(key = "other_products") {
            if (products.isEmpty()) {
                Text(
                    text = "Nenhum produto disponível no momento.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
            } else if (otherProducts.isNotEmpty()) {
                HomeProductRow(
                    title = "Novidades",
                    products = otherProducts,
                    favoriteIds = favoriteIds,
                    onProductClick = onProductClick,
                    onToggleFavorite = onToggleFavorite,
                    onOfferClick = onOfferClick
                )
            }
        }

        item(key = "explore") {
            Button(
                onClick = onExploreClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .height(48.dp)
                    .testTag("explore_button"),
                shape = RoundedCornerShape(14.dp)
            ) {
                Text("Explorar catálogo completo")
            }
        }
    }
}

@Composable
private fun HomeSectionTitle(title: String) {
    Row(
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title, style = MaterialTheme.typography.titleLarge)
        Spacer(modifier = Modifier.width(6.dp))
        SparkleDoodle()
    }
}

@Composable
private fun HomeProductRow(
    title: String,
    products: List<ProductEntity>,
    favoriteIds: Set<String>,
    onProductClick: (ProductEntity) -> Unit,
    onToggleFavorite: (ProductEntity) -> Unit,
    onOfferClick: (ProductEntity) -> Unit
) {
    Column {
        HomeSectionTitle(title)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(
                count = products.size,
                key = ProductRowItemsKeyLookup({ it.id }, products),
                contentType = ProductRowItemsContentTypeLookup(ProductRowItemsDefaultContentType, products),
                itemContent = { index -> ProductRowItemContent(products, favoriteIds, onProductClick, onToggleFavorite, onOfferClick)(this, index) }
            )
        }
    }
}

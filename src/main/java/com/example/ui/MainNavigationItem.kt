/*
 * Defines the four main navigation destinations. Each one has a Portuguese label, a filled icon
 * for when it is selected and an outlined icon otherwise.
 */
package com.example.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Home as HomeOutlined
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.ShoppingBag as ShoppingBagOutlined
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Entries are declared in this order, which sets each entry's ordinal and the order of entries.
 */
enum class MainNavigationItem(
    val title: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
) {
    /**
     * The outlined Home and ShoppingBag are imported under aliases because their names clash with
     * the filled icons imported here.
     */
    HOME("Início", Icons.Filled.Home, Icons.Outlined.HomeOutlined),
    CATALOG("Catálogo", Icons.Filled.ShoppingBag, Icons.Outlined.ShoppingBagOutlined),
    FAVORITES("Favoritos", Icons.Filled.Favorite, Icons.Outlined.FavoriteBorder),
    PROFILE("Perfil", Icons.Filled.Person, Icons.Outlined.PersonOutline)
}

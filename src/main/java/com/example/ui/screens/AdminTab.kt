/*
 * Lists the admin screen's tabs, each pairing a Portuguese title with a Material default icon. The
 * order of the entries sets each tab's ordinal and its position in entries, so reordering them
 * changes both.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoMode
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.ui.graphics.vector.ImageVector

enum class AdminTab(val title: String, val icon: ImageVector) {
    DASHBOARD("Dashboard", Icons.Default.Dashboard),
    PRODUCTS("Produtos", Icons.Default.Inventory),
    CATEGORIES("Categorias", Icons.Default.Category),
    SHOPEE_CONFIG("Shopee & Links", Icons.Default.AutoMode)
}

/*
 * Builds the catalogue page as one lazy grid. CatalogScreen hands header items to
 * ProductDisplayGrid: title, search, category chips, filter and sort chip rows, the count with the
 * display controls, and an empty state. ProductDisplayGrid adds one item per product after them.
 * Search, category, filter, view-mode and zoom values arrive as parameters and every change leaves
 * through a callback. The sort choice alone lives in local state and only reorders the list
 * received. ProductDisplayGrid takes its column count and spacing from the measured width, and
 * ProductDisplayControls and OptionChipRow draw the mode, zoom and chip controls.
 */
package com.example.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.entity.CategoryEntity
import com.example.data.local.entity.ProductEntity
import com.example.ui.DiscountFilter
import com.example.ui.FeatureFilter
import com.example.ui.PriceRangeFilter
import com.example.ui.components.CategoryChip
import com.example.ui.components.display.ProductLayoutHelper
import com.example.ui.components.display.ProductViewMode
import com.example.ui.components.display.ProductZoomLevel

/**
 * Catalogue tab: search, category chips ("Tudo" first), the price, discount and feature filters,
 * a local sort choice and the products in the chosen display mode. The products arrive already
 * filtered by the view model; only the sort happens here.
 */
@Composable
fun CatalogScreen(
    products: List<ProductEntity>,
    categories: List<CategoryEntity>,
    selectedCategory: String,
    searchQuery: String,
    priceFilter: PriceRangeFilter,
    discountFilter: DiscountFilter,
    featureFilter: FeatureFilter,
    favoriteIds: Set<String>,
    onCategorySelected: (String) -> Unit,
    onSearchQueryChanged: (String) -> Unit,
    onPriceFilterChanged: (PriceRangeFilter) -> Unit,
    onDiscountFilterChanged: (DiscountFilter) -> Unit,
    onFeatureFilterChanged: (FeatureFilter) -> Unit,
    onClearFilters: () -> Unit,
    onProductClick: (ProductEntity) -> Unit,
    onToggleFavorite: (ProductEntity) -> Unit,
    onOfferClick: (ProductEntity) -> Unit,
    viewMode: ProductViewMode,
    zoomPercent: Int,
    onViewModeChanged: (ProductViewMode) -> Unit,
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
    onResetZoom: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The sort is a screen-local choice; it resets when the tab leaves composition.
    var sortOption by remember { mutableStateOf(CatalogSortOption.RECENT) }
    // Keyed on products and sortOption, so the list is re-sorted only when either one changes.
    // sortedBy is stable, so products with equal keys keep their incoming order. For example,
    // prices 30, 10, 20 under PRICE_ASC become 10, 20, 30.
    val sortedProducts = remember(products, sortOption) {
        when (sortOption) {
            // RECENT puts the largest createdAt first.
            CatalogSortOption.RECENT -> products.sortedByDescending { it.createdAt }
            CatalogSortOption.PRICE_ASC -> products.sortedBy { it.currentPrice }
            CatalogSortOption.PRICE_DESC -> products.sortedByDescending { it.currentPrice }
            // Sorts by the value getDiscountPercent returns, highest first.
            CatalogSortOption.DISCOUNT_DESC -> products.sortedByDescending { it.getDiscountPercent() }
        }
    }

    // The trailing lambda is the header builder ProductDisplayGrid runs before adding the product
    // items.
    ProductDisplayGrid(
        products = sortedProducts,
        favoriteIds = favoriteIds,
        viewMode = viewMode,
        zoomPercent = zoomPercent,
        onProductClick = onProductClick,
        onToggleFavorite = onToggleFavorite,
        onOfferClick = onOfferClick,
        modifier = modifier
    ) {
        // The header items use fixed string keys. A lazy grid needs every key unique across all
        // items, product keys included.
        fullWidthItem("catalog_title") {
            Text(text = "Catálogo", style = MaterialTheme.typography.headlineMedium)
        }

        fullWidthItem("catalog_search") {
            // The field is controlled: it shows the searchQuery parameter, so typed text appears
            // only once the caller passes the new value back.
            OutlinedTextField(
                value = searchQuery,
                onValueChange = onSearchQueryChanged,
                placeholder = { Text("Buscar produtos...") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                trailingIcon = {
                    if (searchQuery.isNotEmpty()) {
                        // The clear button appears only for a non-empty query and sends an empty
                        // string through the same callback as typing.
                        IconButton(onClick = { onSearchQueryChanged("") }) {
                            Icon(Icons.Filled.Clear, contentDescription = "Limpar busca")
                        }
                    }
                },
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("catalog_search_input")
            )
        }

        fullWidthItem("catalog_categories") {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // "Tudo" is not a stored category; it clears the category restriction.
                item(key = "Tudo") {
                    // The comparison ignores case, so a selectedCategory of "TUDO" or "tudo" also
                    // marks this chip.
                    CategoryChip(
                        name = "Tudo",
                        isSelected = selectedCategory.equals("Tudo", ignoreCase = true),
                        onClick = { onCategorySelected("Tudo") }
                    )
                }
                // Chips are keyed by each category's id through CategoryItemsKey, and
                // CategoryItemContent draws each one with the current selection and callback.
                items(
                    count = categories.size,
                    key = CategoryItemsKey({ it.id }, categories),
                    contentType = CategoryItemsContentType(CategoryItemsDefaultContentType, categories),
                    itemContent = { index -> CategoryItemContent(categories, selectedCategory, onCategorySelected)(this, index) }
                )
            }
        }

        fullWidthItem("catalog_filters") {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each row lists its enum's entries in declaration order, shows each one's label
                // property, and tags chips as the prefix plus the entry name.
                OptionChipRow("Preço", PriceRangeFilter.entries, priceFilter, "price_filter", { it.label }, onPriceFilterChanged)
                OptionChipRow("Desconto", DiscountFilter.entries, discountFilter, "discount_filter", { it.label }, onDiscountFilterChanged)
                OptionChipRow("Destaques", FeatureFilter.entries, featureFilter, "feature_filter", { it.label }, onFeatureFilterChanged)
                // The sort row writes the local sortOption instead of calling out. That triggers
                // the remembered re-sort above.
                OptionChipRow("Ordenar por", CatalogSortOption.entries, sortOption, "sort", { it.label }, { sortOption = it })
            }
        }

        fullWidthItem("catalog_toolbar") {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The count uses products.size, the same length as the sorted list. Only
                    // exactly one gets the singular; zero reads "0 produtos".
                    Text(
                        text = if (products.size == 1) "1 produto" else "${products.size} produtos",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.weight(1f)
                    )
                    // onClearFilters goes to the caller, which cannot reach the local sortOption,
                    // so the chosen sort survives clearing filters.
                    TextButton(
                        onClick = onClearFilters,
                        modifier = Modifier.testTag("clear_filters_button")
                    ) {
                        Text("Limpar filtros")
                    }
                }
                // The view-mode and zoom controls go right under the count, still inside the same
                // full-width header item.
                ProductDisplayControls(
                    viewMode = viewMode,
                    zoomPercent = zoomPercent,
                    onViewModeChanged = onViewModeChanged,
                    onZoomIn = onZoomIn,
                    onZoomOut = onZoomOut,
                    onResetZoom = onResetZoom
                )
            }
        }

        // The empty state is added only when products is empty. The headers above stay, so the
        // user can still change the search or the filters.
        if (products.isEmpty()) {
            fullWidthItem("catalog_empty") {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 32.dp)
                        .testTag("catalog_empty_state"),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        imageVector = Icons.Filled.SearchOff,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("Nenhum produto encontrado", style = MaterialTheme.typography.titleMedium)
                    Text(
                        text = "Tente outra busca ou limpe os filtros.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * The product grid shared by Catalogue and Favorites: columns and spacing come from
 * ProductLayoutHelper for the width, mode and zoom; header items (full width) go above the cards.
 */
@Composable
internal fun ProductDisplayGrid(
    products: List<ProductEntity>,
    favoriteIds: Set<String>,
    viewMode: ProductViewMode,
    zoomPercent: Int,
    onProductClick: (ProductEntity) -> Unit,
    onToggleFavorite: (ProductEntity) -> Unit,
    onOfferClick: (ProductEntity) -> Unit,
    modifier: Modifier = Modifier,
    header: LazyGridScope.() -> Unit
) {
    // BoxWithConstraints supplies maxWidth, so the column count is worked out again whenever the
    // available width changes.
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // The column count depends on width, view mode and zoom together, and GridCells.Fixed uses
        // it exactly.
        val columns = ProductLayoutHelper.calculateColumnCount(maxWidth, viewMode, zoomPercent)
        val spacing = ProductLayoutHelper.calculateSpacing(viewMode, zoomPercent)
        // contentPadding applies around the whole grid, header items included. The same spacing
        // value is used between rows and between columns.
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalArrangement = Arrangement.spacedBy(spacing)
        ) {
            // header() runs before items(), so every header item sits above the first product.
            header()
            // Products are keyed by id through ProductGridItemsKey. ProductGridItemContent
            // receives the lists and callbacks and is invoked for each index.
            items(
                count = products.size,
                key = ProductGridItemsKey({ it.id }, products),
                contentType = ProductGridItemsContentType(ProductGridItemsDefaultContentType, products),
                itemContent = { index ->
                    ProductGridItemContent(
                        products,
                        favoriteIds,
                        viewMode,
                        onProductClick,
                        onToggleFavorite,
                        onOfferClick,
                        zoomPercent
                    )(this, index)
                }
            )
        }
    }
}

/**
 * GridItemSpan(maxLineSpan) makes the item take a whole row whatever the current column count, so
 * header items never share a row with products.
 */
internal fun LazyGridScope.fullWidthItem(key: String, content: @Composable () -> Unit) {
    item(key = key, span = { GridItemSpan(maxLineSpan) }) { content() }
}

/**
 * View mode buttons (grid, list, compact) and zoom out / reset / in. Zoom steps through
 * ProductZoomLevel's levels; the ends disable their button.
 */
@Composable
internal fun ProductDisplayControls(
    viewMode: ProductViewMode,
    zoomPercent: Int,
    onViewModeChanged: (ProductViewMode) -> Unit,
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
    onResetZoom: () -> Unit
) {
    // horizontalScroll lets the toggles and zoom buttons scroll sideways instead of being cut off
    // on narrow widths.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One toggle per view mode. onCheckedChange ignores the new checked value and always
        // selects its own mode, so tapping the current mode sends it again rather than unchecking
        // it.
        ProductViewMode.entries.forEach { mode ->
            val selected = mode == viewMode
            IconToggleButton(
                checked = selected,
                onCheckedChange = { onViewModeChanged(mode) },
                modifier = Modifier
                    .semantics { contentDescription = mode.title }
                    .testTag("view_mode_${mode.id.lowercase()}")
            ) {
                Text(
                    text = mode.symbol,
                    fontSize = 20.sp,
                    color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        // Zoom out is enabled only while zoomPercent is above MIN, so at MIN it disables. Zoom in
        // mirrors this against MAX.
        IconButton(
            onClick = onZoomOut,
            enabled = zoomPercent > ProductZoomLevel.MIN,
            modifier = Modifier.testTag("zoom_out_button")
        ) {
            Icon(Icons.Filled.ZoomOut, contentDescription = "Diminuir zoom")
        }
        // Reset is always enabled, and its label shows the current zoom, such as "100%".
        TextButton(
            onClick = onResetZoom,
            modifier = Modifier.testTag("zoom_reset_button")
        ) {
            Text("$zoomPercent%")
        }
        IconButton(
            onClick = onZoomIn,
            enabled = zoomPercent < ProductZoomLevel.MAX,
            modifier = Modifier.testTag("zoom_in_button")
        ) {
            Icon(Icons.Filled.ZoomIn, contentDescription = "Aumentar zoom")
        }
    }
}

/** One labelled row of choice chips, one per enum option, tagged "<tagPrefix>_<NAME>". */
@Composable
private fun <T : Enum<T>> OptionChipRow(
    title: String,
    options: List<T>,
    selected: T,
    tagPrefix: String,
    label: (T) -> String,
    onSelect: (T) -> Unit
) {
    // The title sits above a chip row that scrolls sideways, so long option lists don't wrap.
    Column {
        Text(
            text = title,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A chip is selected when its option equals selected. Tapping the selected chip calls
            // onSelect with the same value again, so a row always keeps exactly one selection.
            options.forEach { option ->
                FilterChip(
                    selected = option == selected,
                    onClick = { onSelect(option) },
                    label = { Text(label(option)) },
                    modifier = Modifier.testTag("${tagPrefix}_${option.name}")
                )
            }
        }
    }
}

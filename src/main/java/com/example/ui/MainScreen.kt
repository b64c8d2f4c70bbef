/*
 * Builds the app's top-level Compose UI and a dialog for setting a new password. MainScreen
 * collects every StateFlow it needs from KittyCasaViewModel and picks one of three root screens:
 * auth, admin or the tabbed main app. It forwards user actions from those screens back to the view
 * model as callbacks. Tab choice, the open product and admin mode are local remembered state, so
 * the view model never sees them. A product detail sheet and the password dialog are drawn after
 * the root content, so they sit above whichever root screen is showing.
 */
package com.example.ui

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.rememberCoroutineScope
import com.example.data.local.entity.ProductEntity
import com.example.ui.screens.AdminScreen
import com.example.ui.screens.AuthScreen
import com.example.ui.screens.CatalogScreen
import com.example.ui.screens.FavoritesScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.ProductDetailModal
import com.example.ui.screens.ProfileScreen
import kotlinx.coroutines.launch

/**
 * Takes the view model as its single source of data and action handlers. The optional modifier is
 * applied only to the main Scaffold, not to the auth or admin screens.
 */
@Composable
fun MainScreen(
    viewModel: KittyCasaViewModel,
    modifier: Modifier = Modifier
) {
    // Captured once here because the offer-link handler and the admin catalog sync both need an
    // Android Context outside composable scope.
    val context = LocalContext.current
    // Scope bound to this composable's lifetime. The modal's close handler uses it because
    // sheetState.hide() is a suspend function and cannot run directly in a click lambda.
    val scope = rememberCoroutineScope()

    // Session State
    val currentSession by viewModel.currentSession.collectAsState()
    // Auth flags are shared by AuthScreen and ResetPasswordDialog, so a loading or error state
    // from the view model shows in whichever of the two is visible.
    val authLoading by viewModel.authLoading.collectAsState()
    val authError by viewModel.authError.collectAsState()
    val isPasswordRecoveryMode by viewModel.isPasswordRecoveryMode.collectAsState()
    val authSuccessMessage by viewModel.authSuccessMessage.collectAsState()

    // Catalog State
    val activeProducts by viewModel.activeProducts.collectAsState()
    // Home receives activeProducts while Catalog receives filteredProducts. This keeps category,
    // search, price, discount and feature filters from changing what the home screen lists.
    val filteredProducts by viewModel.filteredProducts.collectAsState()
    val activeCategories by viewModel.activeCategories.collectAsState()
    val selectedCategory by viewModel.selectedCategory.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val priceFilter by viewModel.priceFilter.collectAsState()
    val discountFilter by viewModel.discountFilter.collectAsState()
    val featureFilter by viewModel.featureFilter.collectAsState()

    // Favorites & User settings
    val favoritedProducts by viewModel.favoritedProducts.collectAsState()
    // Display preferences collected once here and passed to both Catalog and Favorites, so a view
    // mode or zoom change in one tab shows in the other.
    val userSettings by viewModel.userSettings.collectAsState()
    val productViewMode by viewModel.productViewMode.collectAsState()
    val productZoomPercent by viewModel.productZoomPercent.collectAsState()

    // Admin state
    val adminStats by viewModel.adminStats.collectAsState()
    // Admin data is collected even while the admin screen is hidden, so AdminScreen has current
    // values as soon as it opens.
    val allProductsAdmin by viewModel.allProductsAdmin.collectAsState()
    val allCategoriesAdmin by viewModel.allCategoriesAdmin.collectAsState()
    val adminConfigs by viewModel.adminConfigs.collectAsState()

    // UI Pages state
    var currentTab by remember { mutableStateOf(MainNavigationItem.HOME) }
    // Non-null means the product detail sheet is shown. Each tab's product click sets it, and only
    // the modal's close handler clears it.
    var selectedProduct by remember { mutableStateOf<ProductEntity?>(null) }
    // Plain local flag, not view model state. Profile sets it to true and AdminScreen's back
    // action sets it to false. It matters only while a session exists and recovery mode is off.
    var isAdminMode by remember { mutableStateOf(false) }

    // BottomSheet
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Derived check for favorites
    val favoriteIds = remember(favoritedProducts) {
        // Recomputed only when the favorites list instance changes. Screens then test favorite
        // status with a set lookup instead of scanning the list for each card.
        favoritedProducts.map { it.id }.toSet()
    }

    // Handle click opening offerUrl link & track metric
    val onOfferClick = { product: ProductEntity ->
        viewModel.trackOfferClick(product)
        try {
            // The view model records the offer click before this intent is built. The click is
            // therefore tracked even if no activity can handle the link and startActivity throws.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(product.offerUrl))
            context.startActivity(intent)
        } catch (e: Exception) {
            // Any failure to start the viewer falls back to a short toast showing the URL, so the
            // tap never crashes the screen.
            Toast.makeText(context, "Abrindo link: ${product.offerUrl}", Toast.LENGTH_SHORT).show()
        }
    }

    // Chooses the root screen in priority order. Auth wins whenever there is no session or
    // recovery mode is on, even if isAdminMode is still true. Example: session present, recovery
    // off and isAdminMode true gives ADMIN. Setting recovery on with the same values gives AUTH.
    val rootState = when {
        // Recovery mode forces AUTH even with a logged-in session, so the reset dialog drawn below
        // always appears over the auth screen and never over the main tabs.
        currentSession == null || isPasswordRecoveryMode -> RootScreenState.AUTH
        // Admin mode is checked only after the session check, so a null session can never reach
        // AdminScreen through this flag.
        isAdminMode -> RootScreenState.ADMIN
        else -> RootScreenState.MAIN
    }

    // Animates changes of root screen. The new screen fades in over 250 ms while sliding up from
    // 20 px below, and the old screen fades out in 150 ms. The content lambda receives
    // targetRootState, so each branch renders the state it was created for while both are on
    // screen.
    AnimatedContent(
        targetState = rootState,
        transitionSpec = {
            (fadeIn(animationSpec = tween(250)) + slideInVertically(animationSpec = tween(250)) { 20 }) togetherWith
                    fadeOut(animationSpec = tween(150))
        },
        label = "TopLevelScreenTransition"
    ) { targetRootState ->
        when (targetRootState) {
            // Every auth action except the final token reset clears any earlier success message
            // first, so an old confirmation does not stay visible beside a new attempt's result.
            RootScreenState.AUTH -> {
                // The password-reset callbacks take an onResult callback and pass it straight to
                // the view model, which reports the outcome back to AuthScreen.
                AuthScreen(
                    isLoading = authLoading,
                    error = authError,
                    successMessage = authSuccessMessage,
                    onLogin = { email, pass ->
                        viewModel.clearAuthSuccessMessage()
                        viewModel.login(email, pass)
                    },
                    onSignUp = { name, email, pass ->
                        viewModel.clearAuthSuccessMessage()
                        viewModel.signUp(name, email, pass)
                    },
                    onRequestPasswordReset = { email, onResult ->
                        viewModel.clearAuthSuccessMessage()
                        viewModel.requestPasswordReset(email, onResult)
                    },
                    onResetPassword = { token, password, onResult ->
                        viewModel.resetPassword(token, password, onResult)
                    },
                    onClearError = {
                        viewModel.clearAuthError()
                        viewModel.clearAuthSuccessMessage()
                    }
                )
            }

            // Reached only with a non-null session and isAdminMode true. Each admin action maps
            // one to one onto a view model method.
            RootScreenState.ADMIN -> {
                // The current session is passed as the admin identity. Leaving the admin screen
                // only flips the local flag and switches to MAIN; the session is not touched.
                AdminScreen(
                    admin = currentSession,
                    stats = adminStats,
                    products = allProductsAdmin,
                    categories = allCategoriesAdmin,
                    configs = adminConfigs,
                    onSaveProduct = { entity, imageUri -> viewModel.saveProduct(entity, imageUri) },
                    onToggleProductStatus = { id, status -> viewModel.toggleProductStatus(id, status) },
                    onArchiveProduct = { id, status -> viewModel.archiveProduct(id, status) },
                    onToggleProductFeatured = { id, status -> viewModel.toggleProductFeatured(id, status) },
                    onUpdateProductOfferUrl = { id, url -> viewModel.updateProductOfferUrl(id, url) },
                    onDeleteProduct = { id -> viewModel.deleteProduct(id) },
                    onSaveCategory = { cat -> viewModel.saveCategory(cat) },
                    onDeleteCategory = { id -> viewModel.deleteCategory(id) },
                    onSaveConfig = { key, value -> viewModel.saveAdminConfig(key, value) },
                    onRunSchedulerConfirm = { viewModel.syncShopeeCatalog(context) },
                    onRefreshStats = { viewModel.refreshAdminStats() },
                    onBackToApp = { isAdminMode = false }
                )
            }

            // Main app shell: a bottom navigation bar over an animated tab body. The tab body is
            // padded by the Scaffold's inner padding so it is not drawn under the bar.
            RootScreenState.MAIN -> {
                // The caller's modifier is applied here, so only the main app shell picks up outer
                // sizing or padding.
                Scaffold(
                    modifier = modifier,
                    bottomBar = {
                        NavigationBar(
                            containerColor = MaterialTheme.colorScheme.surface,
                            tonalElevation = 6.dp
                        ) {
                            // One navigation item per MainNavigationItem value, in declaration
                            // order. That same order decides the slide direction of the tab
                            // animation below.
                            MainNavigationItem.values().forEach { item ->
                                val selected = currentTab == item
                                // Each item animates its own icon scale with a bouncy spring. The
                                // selected icon grows to 1.12 times its size and settles back to
                                // 1.0 when deselected, instead of snapping.
                                val iconScale by animateFloatAsState(
                                    targetValue = if (selected) 1.12f else 1.0f,
                                    animationSpec = spring(
                                        dampingRatio = Spring.DampingRatioMediumBouncy,
                                        stiffness = Spring.StiffnessMedium
                                    ),
                                    label = "NavIconScale"
                                )

                                // Tapping only changes currentTab. The test tag comes from the
                                // lowercased enum name, so HOME gives the tag nav_home.
                                NavigationBarItem(
                                    selected = selected,
                                    onClick = { currentTab = item },
                                    label = {
                                        Text(
                                            text = item.title,
                                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                            fontSize = 11.sp,
                                            style = MaterialTheme.typography.labelSmall
                                        )
                                    },
                                    icon = {
                                        Icon(
                                            imageVector = if (selected) item.selectedIcon else item.unselectedIcon,
                                            contentDescription = item.title,
                                            modifier = Modifier
                                                .size(24.dp)
                                                .scale(iconScale)
                                        )
                                    },
                                    modifier = Modifier.testTag("nav_${item.name.lowercase()}"),
                                    colors = NavigationBarItemDefaults.colors(
                                        selectedIconColor = MaterialTheme.colorScheme.primary,
                                        selectedTextColor = MaterialTheme.colorScheme.primary,
                                        indicatorColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.6f),
                                        unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                        unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                )
                            }
                        }
                    }
                ) { innerPadding ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding)
                    ) {
                        // Animated tab body switching between Home, Catalog, Favorites, Profile
                        AnimatedContent(
                            targetState = currentTab,
                            transitionSpec = {
                                val forward = targetState.ordinal > initialState.ordinal
                                (fadeIn(animationSpec = tween(220)) + slideInHorizontally(animationSpec = tween(220)) { if (forward) 32 else -32 }) togetherWith
                                        fadeOut(animationSpec = tween(150))
                            },
                            label = "TabAnimatedContent"
                        ) { tab ->
                            when (tab) {
                                // Home shows the user's name, or a fixed fallback word when the
                                // session has no name. Its category click selects the category in
                                // the view model before switching to Catalog, so the catalog opens
                                // already filtered.
                                MainNavigationItem.HOME -> {
                                    // Product clicks record a view in the view model and then set
                                    // selectedProduct, which opens the detail sheet drawn after
                                    // the root content.
                                    HomeScreen(
                                        userName = currentSession?.name ?: "Amiga",
                                        products = activeProducts,
                                        categories = activeCategories,
                                        favoriteIds = favoriteIds,
                                        onCategoryClick = { category ->
                                            viewModel.selectCategory(category)
                                            currentTab = MainNavigationItem.CATALOG
                                        },
                                        onProductClick = { product ->
                                            viewModel.trackProductView(product)
                                            selectedProduct = product
                                        },
                                        onToggleFavorite = { product -> viewModel.toggleFavorite(product) },
                                        onOfferClick = onOfferClick,
                                        onExploreClick = { currentTab = MainNavigationItem.CATALOG }
                                    )
                                }

                                // Catalog is fully controlled. Every filter value comes from view
                                // model state and every change goes back through a setter, so the
                                // filters persist while the user switches tabs.
                                MainNavigationItem.CATALOG -> {
                                    // View mode and zoom are shared with Favorites through the
                                    // same view model state, so zooming here also changes the
                                    // favorites layout.
                                    CatalogScreen(
                                        products = filteredProducts,
                                        categories = activeCategories,
                                        selectedCategory = selectedCategory,
                                        searchQuery = searchQuery,
                                        priceFilter = priceFilter,
                                        discountFilter = discountFilter,
                                        featureFilter = featureFilter,
                                        favoriteIds = favoriteIds,
                                        onCategorySelected = { category -> viewModel.selectCategory(category) },
                                        onSearchQueryChanged = { q -> viewModel.updateSearchQuery(q) },
                                        onPriceFilterChanged = { f -> viewModel.setPriceFilter(f) },
                                        onDiscountFilterChanged = { f -> viewModel.setDiscountFilter(f) },
                                        onFeatureFilterChanged = { f -> viewModel.setFeatureFilter(f) },
                                        onClearFilters = { viewModel.clearAllFilters() },
                                        onProductClick = { product ->
                                            viewModel.trackProductView(product)
                                            selectedProduct = product
                                        },
                                        onToggleFavorite = { product -> viewModel.toggleFavorite(product) },
                                        onOfferClick = onOfferClick,
                                        viewMode = productViewMode,
                                        zoomPercent = productZoomPercent,
                                        onViewModeChanged = { mode -> viewModel.setProductViewMode(mode) },
                                        onZoomIn = { viewModel.zoomIn() },
                                        onZoomOut = { viewModel.zoomOut() },
                                        onResetZoom = { viewModel.resetZoom() }
                                    )
                                }

                                // Favorites lists the full favorited product list with no
                                // filtering, using the same view, zoom and offer handlers as
                                // Catalog.
                                MainNavigationItem.FAVORITES -> {
                                    // Removing a favorite here goes through toggleFavorite. The
                                    // list and favoriteIds both update from the view model's flow,
                                    // with no local list editing.
                                    FavoritesScreen(
                                        favoriteProducts = favoritedProducts,
                                        onProductClick = { product ->
                                            viewModel.trackProductView(product)
                                            selectedProduct = product
                                        },
                                        onToggleFavorite = { product -> viewModel.toggleFavorite(product) },
                                        onOfferClick = onOfferClick,
                                        onExploreClick = { currentTab = MainNavigationItem.CATALOG },
                                        viewMode = productViewMode,
                                        zoomPercent = productZoomPercent,
                                        onViewModeChanged = { mode -> viewModel.setProductViewMode(mode) },
                                        onZoomIn = { viewModel.zoomIn() },
                                        onZoomOut = { viewModel.zoomOut() },
                                        onResetZoom = { viewModel.resetZoom() }
                                    )
                                }

                                // Profile can enter admin mode by setting the local flag, and
                                // sign-out goes through the view model. Once the session becomes
                                // null the root state switches to AUTH.
                                MainNavigationItem.PROFILE -> {
                                    // Settings changes are sent whole to updateUserSettings, and
                                    // the displayed settings come back from the view model's flow.
                                    ProfileScreen(
                                        session = currentSession,
                                        settings = userSettings,
                                        onUpdateSettings = { s -> viewModel.updateUserSettings(s) },
                                        onGoToAdmin = { isAdminMode = true },
                                        onSignOut = { viewModel.logout() }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Product Detail Modal
    selectedProduct?.let { product ->
        ProductDetailModal(
            product = product,
            isFavorited = favoriteIds.contains(product.id),
            sheetState = sheetState,
            onClose = {
                scope.launch {
                    // The sheet's hide animation is awaited before the product is cleared.
                    // Clearing first would remove the modal from composition at once and skip its
                    // closing animation.
                    sheetState.hide()
                    // Runs only after hide() returns, so the next product click composes a new
                    // modal.
                    selectedProduct = null
                }
            },
            onToggleFavorite = { viewModel.toggleFavorite(it) },
            onOfferClick = onOfferClick
        )
    }

    // Drawn on top of AuthScreen, because recovery mode always makes the root state AUTH. The view
    // model's shared loading and error values are passed in, so server failures show inside the
    // dialog.
    if (isPasswordRecoveryMode) {
        // Saving goes to completePasswordReset and cancelling to cancelPasswordRecovery. Each of
        // these is how recovery mode, and with it this dialog, is ended.
        ResetPasswordDialog(
            isLoading = authLoading,
            serverError = authError,
            onSaveNewPassword = { newPassword ->
                viewModel.completePasswordReset(newPassword)
            },
            onCancel = { viewModel.cancelPasswordRecovery() }
        )
    }
}

/**
 * Dialog that collects a new password and its confirmation, checks them locally, and passes only a
 * valid password to onSaveNewPassword. Loading and server errors come from the caller.
 */
@Composable
fun ResetPasswordDialog(
    isLoading: Boolean,
    serverError: String?,
    onSaveNewPassword: (String) -> Unit,
    onCancel: () -> Unit
) {
    // Field and visibility state lives only while the dialog is in composition. Closing and
    // reopening it starts with empty fields and hidden text.
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    var confirmVisible by remember { mutableStateOf(false) }
    // Holds only this dialog's validation messages. Any edit to either field clears it, so a stale
    // message never stays next to changed input.
    var localError by remember { mutableStateOf<String?>(null) }

    // A server error takes priority over a local one. Typing clears only localError, so a server
    // message stays until the caller changes serverError.
    val errorText = serverError ?: localError

    // Tapping outside or pressing back cancels only when no request is running. This keeps a save
    // from being abandoned mid-flight.
    AlertDialog(
        onDismissRequest = {
            if (!isLoading) onCancel()
        },
        title = { Text("Criar nova senha", fontWeight = FontWeight.Bold) },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Fixed instruction text in Portuguese, matching the other labels in the dialog.
                Text(
                    text = "Crie uma nova senha para acessar sua conta no Kitty Casa.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Gap of 16 dp between the instructions and the error banner or the first field.
                Spacer(modifier = Modifier.height(16.dp))

                // The error banner takes space only when there is a message. Its 14 dp bottom
                // padding separates it from the first field.
                if (errorText != null) {
                    // Uses the theme's error container colors so server and validation errors look
                    // the same.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 14.dp),
                        color = MaterialTheme.colorScheme.errorContainer,
                        shape = RoundedCornerShape(10.dp)
                    ) {
                        // Shows whichever error won the priority check above, server first and
                        // local second.
                        Text(
                            text = errorText,
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(10.dp),
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

                // New-password field. Each keystroke updates the value and clears any local
                // validation message.
                OutlinedTextField(
                    value = newPassword,
                    onValueChange = {
                        newPassword = it
                        localError = null
                    },
                    label = { Text("Nova senha") },
                    leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("recovery_new_password_input"),
                    trailingIcon = {
                        IconButton(onClick = { passwordVisible = !passwordVisible }) {
                            // The icon shows the action a tap will take: it shows the crossed-out
                            // eye while the password is visible.
                            Icon(
                                imageVector = if (passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                contentDescription = if (passwordVisible) "Ocultar senha" else "Mostrar senha"
                            )
                        }
                    },
                    visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    shape = RoundedCornerShape(12.dp),
                    singleLine = true
                )

                // Gap of 12 dp between the two password fields.
                Spacer(modifier = Modifier.height(12.dp))

                // Confirmation field with its own visibility toggle, so each field can be revealed
                // on its own.
                OutlinedTextField(
                    value = confirmPassword,
                    onValueChange = {
                        confirmPassword = it
                        localError = null
                    },
                    label = { Text("Confirmar senha") },
                    leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("recovery_confirm_password_input"),
                    trailingIcon = {
                        IconButton(onClick = { confirmVisible = !confirmVisible }) {
                            // Same icon rule as the first field, but driven by confirmVisible.
                            Icon(
                                imageVector = if (confirmVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                contentDescription = if (confirmVisible) "Ocultar senha" else "Mostrar senha"
                            )
                        }
                    },
                    visualTransformation = if (confirmVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    shape = RoundedCornerShape(12.dp),
                    singleLine = true
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    localError = null
                    when {
                        // Length is checked before the match. Example: "abc" typed in both fields
                        // reports the length error even though the two values match.
                        newPassword.length < 6 -> {
                            // The limit of 6 counts Kotlin String length, meaning UTF-16 code
                            // units rather than visible characters.
                            localError = "A senha deve ter pelo menos 6 caracteres."
                        }
                        // Reached only once the length rule passes. Example: "abcdef" and "abcdeg"
                        // fail here, while "abcdef" in both fields reaches onSaveNewPassword.
                        newPassword != confirmPassword -> {
                            // Validation messages are set in Portuguese, like the rest of the
                            // dialog text.
                            localError = "A confirmação de senha não confere."
                        }
                        else -> onSaveNewPassword(newPassword)
                    }
                },
                enabled = !isLoading,
                modifier = Modifier.testTag("save_new_password_button"),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                // While a request runs, the button shows a small spinner in place of its label and
                // stays disabled, which blocks duplicate submissions.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )
                } else {
                    // Label shown when no request is running.
                    Text("Salvar nova senha")
                }
            }
        },
        dismissButton = {
            OutlinedButton(
                onClick = onCancel,
                enabled = !isLoading,
                modifier = Modifier.testTag("cancel_recovery_button")
            ) {
                // Cancel is disabled during loading, like outside-tap dismissal, so recovery
                // cannot be cancelled while a save is pending.
                Text("Cancelar")
            }
        }
    )
}

package com.example.ui

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.backend.AdminDashboardStats
import com.example.data.local.entity.CategoryEntity
import com.example.data.local.entity.ProductEntity
import com.example.data.local.entity.UserSettingsEntity
import com.example.data.repository.KittyCasaRepository
import com.example.ui.components.display.ProductViewMode
import com.example.ui.components.display.ProductZoomLevel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * Main ViewModel for KittyCasa App.
 * Manages the login session, products, filtering states, user settings
 * and Admin configuration operations through the repository.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class KittyCasaViewModel(
    internal val repository: KittyCasaRepository
) : ViewModel() {

    // Auth Session
    val currentSession = repository.currentSession

    private val _authLoading = MutableStateFlow(false)
    val authLoading = _authLoading.asStateFlow()
    /**
     * isLoading is an alias of authLoading over the same backing flow, so every operation that
     * sets _authLoading drives both.
     */
    val isLoading = _authLoading.asStateFlow()

    private val _authError = MutableStateFlow<String?>(null)
    val authError = _authError.asStateFlow()
    /**
     * errorMessage is an alias of authError. Settings save failures are reported through this same
     * flow, not only auth errors.
     */
    val errorMessage = _authError.asStateFlow()

    private val _authCallbackType = MutableStateFlow<String?>(null)
    val authCallbackType = _authCallbackType.asStateFlow()

    private val _authCallbackMessage = MutableStateFlow<String?>(null)
    val authCallbackMessage = _authCallbackMessage.asStateFlow()

    // Password-recovery mode state.
    private val _isPasswordRecoveryMode = MutableStateFlow(false)
    val isPasswordRecoveryMode = _isPasswordRecoveryMode.asStateFlow()

    // Recovery access token used by [completePasswordReset].
    // It is cleared after a successful or cancelled reset.
    private val _recoveryToken = MutableStateFlow<String?>(null)
    val recoveryToken = _recoveryToken.asStateFlow()

    // Short success banner shown after a successful password change.
    private val _authSuccessMessage = MutableStateFlow<String?>(null)
    val authSuccessMessage = _authSuccessMessage.asStateFlow()

    // User Settings (Accent Color)
    val userSettings: StateFlow<UserSettingsEntity?> = repository.currentSession
        .transformLatest { session ->
            // transformLatest cancels the previous user's settings stream whenever the session
            // changes, so settings never leak across accounts. With no session the value is null.
            emitUserSettings(this@KittyCasaViewModel, this, session)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Products Flow and Filtering Logic
    val activeProducts = repository.getActiveProducts()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Dynamic Categories
    val activeCategories: StateFlow<List<CategoryEntity>> = repository.getActiveCategories()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Filter Criteria
    private val _selectedCategory = MutableStateFlow("Tudo")
    /**
     * "Tudo" means no category restriction: it matches every product and is the value
     * clearAllFilters restores.
     */
    val selectedCategory = _selectedCategory.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    /**
     * A blank query matches every product. Otherwise it is a case-insensitive substring match on
     * the product name, description and category.
     */
    val searchQuery = _searchQuery.asStateFlow()

    private val _priceFilter = MutableStateFlow(PriceRangeFilter.ALL)
    val priceFilter = _priceFilter.asStateFlow()

    private val _discountFilter = MutableStateFlow(DiscountFilter.ALL)
    val discountFilter = _discountFilter.asStateFlow()

    private val _featureFilter = MutableStateFlow(FeatureFilter.ALL)
    val featureFilter = _featureFilter.asStateFlow()

    // Product grid view mode + zoom, persisted via the repository.
    private val _productViewMode = MutableStateFlow(repository.getSavedProductViewMode())
    /**
     * The saved mode is read once, at construction. Later changes go through setProductViewMode.
     */
    val productViewMode = _productViewMode.asStateFlow()

    private val _productZoomPercent = MutableStateFlow(repository.getSavedProductZoomPercent())
    val productZoomPercent = _productZoomPercent.asStateFlow()

    // Filtered Products Flow
    val filteredProducts = combine(
        combine(
            activeProducts,
            _selectedCategory,
            _searchQuery
        ) { products, category, query ->
            combineFilteredProducts(products, category, query)
        },
        combine(
            _priceFilter,
            _discountFilter,
            _featureFilter
        ) { price, discount, feature ->
            combineFilters(price, discount, feature)
        }
    ) { productData, filterData ->
        applyProductFilters(productData, filterData)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Favorited products
    val favoritedProducts = repository.currentSession
        .transformLatest { session ->
            // Same switching as userSettings: a session change drops the old user's favorites
            // stream. With no session the list is empty rather than null.
            emitFavoritedProducts(this@KittyCasaViewModel, this, session)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Admin Dashboard Statistics
    private val _adminStats = MutableStateFlow<AdminDashboardStats?>(null)
    val adminStats = _adminStats.asStateFlow()

    // Admin Catalog
    val allProductsAdmin = repository.observeAllProductsAdmin()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val allCategoriesAdmin = repository.observeAllCategoriesAdmin()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Admin Configurations
    val adminConfigs = repository.observeAdminConfigs()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        // Both steps run in one coroutine, so refreshAdminStats always starts after initialize has
        // returned or thrown.
        viewModelScope.launch {
            try {
                repository.initialize()
            } catch (e: Exception) {
                // The error is shown; admin stats are refreshed anyway.
                _authError.value = e.message ?: "Não foi possível iniciar o aplicativo."
            }
            // This runs even when initialize threw, because that exception is caught above.
            refreshAdminStats()
        }
    }

    // --- Authentication Methods ---

    fun login(email: String, password: String) {
        viewModelScope.launch {
            _authLoading.value = true
            _authError.value = null
            try {
                val result = repository.login(email, password)
                if (result.isFailure) {
                    // A failed Result with a null message falls back to the fixed text.
                    _authError.value = result.exceptionOrNull()?.message ?: "Não foi possível entrar."
                }
            } catch (e: Exception) {
                _authError.value = e.message ?: "Erro ao fazer login."
            } finally {
                _authLoading.value = false
            }
        }
    }

    fun signUp(name: String, email: String, password: String) {
        viewModelScope.launch {
            _authLoading.value = true
            _authError.value = null
            try {
                val result = repository.signUp(name, email, password)
                if (result.isFailure) {
                    _authError.value = result.exceptionOrNull()?.message ?: "Não foi possível criar a conta."
                } else {
                    _authCallbackMessage.value = "Conta criada! Verifique seu e-mail para confirmar o cadastro."
                }
            } catch (e: Exception) {
                _authError.value = e.message ?: "Erro ao criar a conta."
            } finally {
                _authLoading.value = false
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            _authLoading.value = true
            try {
                repository.logout()
            } catch (e: Exception) {
                _authError.value = e.message ?: "Erro ao sair da conta."
            } finally {
                _authLoading.value = false
            }
        }
    }

    /**
     * The result arrives through the callback. No auth loading or error state is touched.
     */
    fun requestPasswordReset(email: String, onResult: (Result<String>) -> Unit) {
        viewModelScope.launch {
            try {
                onResult(repository.requestPasswordReset(email))
            } catch (e: Exception) {
                onResult(Result.failure(e))
            }
        }
    }

    fun resetPassword(token: String, newPass: String, onResult: (Result<Unit>) -> Unit) {
        viewModelScope.launch {
            try {
                val result = repository.resetPassword(token, newPass)
                onResult(result)
                // onResult runs before the callback type and message are updated, so the callback
                // sees the old values.
                if (result.isSuccess) {
                    // A successful reset clears the callback type, which ends any recovery
                    // callback flow.
                    _authCallbackType.value = null
                    _authCallbackMessage.value = "Senha alterada com sucesso! 💗"
                }
            } catch (e: Exception) {
                onResult(Result.failure(e))
            }
        }
    }

    fun handleAuthCallback(accessToken: String, refreshToken: String?, type: String) {
        viewModelScope.launch {
            _authLoading.value = true
            _authError.value = null
            try {
                // The type is recorded before the repository call, so it stays set even if the
                // callback fails.
                _authCallbackType.value = type

                val result = repository.handleAuthCallback(accessToken, refreshToken, type)

                if (result.isFailure) {
                    _authError.value = result.exceptionOrNull()?.message ?: "Não foi possível processar o link de autenticação."
                } else {
                    // Only "recovery" gets the recovery message. Any other successful type is
                    // reported as an e-mail confirmation.
                    if (type == "recovery") {
                        _authCallbackMessage.value = "Link de recuperação confirmado. Você já pode criar uma nova senha."
                    } else {
                        _authCallbackMessage.value = "E-mail confirmado com sucesso! 💗"
                    }
                }
            } catch (e: Exception) {
                _authError.value = e.message ?: "Erro ao processar o link de autenticação."
            } finally {
                _authLoading.value = false
            }
        }
    }

    fun handleAuthCodeCallback(code: String) {
        viewModelScope.launch {
            _authLoading.value = true
            _authError.value = null
            try {
                val result = repository.handleAuthCodeCallback(code)

                if (result.isFailure) {
                    _authError.value = result.exceptionOrNull()?.message ?: "Não foi possível validar o código de autenticação."
                } else {
                    // "code" is set only on success, unlike handleAuthCallback, which sets the
                    // type up front.
                    _authCallbackType.value = "code"
                    _authCallbackMessage.value = "Autenticação concluída com sucesso! 💗"
                }
            } catch (e: Exception) {
                _authError.value = e.message ?: "Erro ao processar o código de autenticação."
            } finally {
                _authLoading.value = false
            }
        }
    }

    /**
     * clearAuthError and clearError reset the same flow.
     */
    fun clearAuthError() {
        _authError.value = null
    }

    fun clearError() {
        _authError.value = null
    }

    fun clearAuthCallbackMessage() {
        _authCallbackMessage.value = null
    }

    fun clearAuthCallbackType() {
        _authCallbackType.value = null
    }

    fun setAuthError(message: String) {
        _authError.value = message
    }

    fun clearAuthSuccessMessage() {
        _authSuccessMessage.value = null
    }

    /**
     * Switch the app into password-recovery mode with the given recovery token.
     * Also clears the current auth error.
     */
    fun startPasswordRecovery(accessToken: String) {
        _recoveryToken.value = accessToken
        _isPasswordRecoveryMode.value = true
        // Clearing the error keeps a stale login error from showing on the recovery screen.
        _authError.value = null
    }

    /** Leave the recovery flow and drop the recovery token. */
    fun cancelPasswordRecovery() {
        _isPasswordRecoveryMode.value = false
        _recoveryToken.value = null
    }

    /**
     * Finish password recovery: update the user's password using the recovery token,
     * then sign out so the user logs in again with the NEW password.
     *
     * On success → leaves recovery mode with a success message.
     * On failure → stays in recovery mode with the error shown.
     */
    fun completePasswordReset(newPassword: String, onResult: ((Result<Unit>) -> Unit)? = null) {
        // The token check is synchronous. A null or blank token fails at once, on the caller's
        // thread, without launching anything.
        val token = _recoveryToken.value
        if (token.isNullOrBlank()) {
            val err = IllegalStateException("Token de recuperação inválido ou ausente.")
            _authError.value = err.message
            onResult?.invoke(Result.failure(err))
            return
        }

        viewModelScope.launch {
            _authLoading.value = true
            _authError.value = null
            try {
                // The same repository call as resetPassword, but here success also signs out and
                // leaves recovery mode.
                val result = repository.resetPassword(token, newPassword)

                if (result.isSuccess) {
                    // Sign out so the user must log in with the NEW password.
                    try {
                        // A logout failure is swallowed, so a changed password is still reported
                        // as success.
                        repository.logout()
                    } catch (e: Exception) {
                        // Ignore; logout failure shouldn't block showing success
                    }

                    // Wipe the temporary recovery token from memory.
                    _recoveryToken.value = null
                    // The token is cleared before recovery mode is switched off, so observers
                    // never see recovery mode with a stale token.
                    _isPasswordRecoveryMode.value = false

                    _authSuccessMessage.value = "Senha alterada com sucesso! Entre com sua nova senha. 💗"
                    _authCallbackType.value = null
                    _authCallbackMessage.value = null
                } else {
                    // Stay on screen; surface the backend error.
                    _authError.value = result.exceptionOrNull()?.message ?: "Não foi possível redefinir a senha."
                }

                // Unlike resetPassword, the callback runs after all state updates, so it observes
                // the final recovery state.
                onResult?.invoke(result)
            } catch (e: Exception) {
                _authError.value = e.message ?: "Erro ao redefinir a senha."
                onResult?.invoke(Result.failure(e))
            } finally {
                _authLoading.value = false
            }
        }
    }

    // --- Catalog Filtering and Interaction Methods ---

    fun selectCategory(category: String) {
        _selectedCategory.value = category
    }

    /** Select a category by its entity's name. */
    fun selectCategory(category: CategoryEntity) {
        _selectedCategory.value = category.name
    }

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setPriceFilter(filter: PriceRangeFilter) {
        _priceFilter.value = filter
    }

    fun setDiscountFilter(filter: DiscountFilter) {
        _discountFilter.value = filter
    }

    fun setFeatureFilter(filter: FeatureFilter) {
        _featureFilter.value = filter
    }

    fun clearAllFilters() {
        _selectedCategory.value = "Tudo"
        _searchQuery.value = ""
        _priceFilter.value = PriceRangeFilter.ALL
        _discountFilter.value = DiscountFilter.ALL
        _featureFilter.value = FeatureFilter.ALL
    }

    fun toggleFavorite(product: ProductEntity) {
        viewModelScope.launch {
            // With no session or no userId the toggle silently does nothing.
            val session = repository.currentSession.value ?: return@launch
            repository.toggleFavorite(session.userId ?: return@launch, product.id)
        }
    }

    fun trackProductView(product: ProductEntity) {
        viewModelScope.launch {
            repository.logAnalyticsEvent(
                eventType = "VIEW_PRODUCT",
                productId = product.id,
                productName = product.name,
                category = product.category
            )
        }
    }

    fun trackOfferClick(product: ProductEntity) {
        viewModelScope.launch {
            repository.logAnalyticsEvent(
                eventType = "CLICK_OFFER",
                productId = product.id,
                productName = product.name,
                category = product.category,
                extraData = product.offerUrl
            )
        }
    }

    // --- Product grid view mode / zoom (persisted) ---

    fun setProductViewMode(mode: ProductViewMode) {
        _productViewMode.value = mode
        // In-memory state updates first, so the UI reacts before the value is persisted.
        repository.saveProductViewMode(mode)
    }

    fun setProductZoomPercent(percent: Int) {
        // findClosest snaps any input to a zoom level, so the stored and persisted value is always
        // one returned by findClosest.
        val clamped = ProductZoomLevel.findClosest(percent)
        _productZoomPercent.value = clamped
        repository.saveProductZoomPercent(clamped)
    }

    /** Zoom in: pick the next higher level. */
    fun zoomIn() {
        // The next level still passes through findClosest in setProductZoomPercent before it is
        // stored.
        setProductZoomPercent(ProductZoomLevel.nextHigher(_productZoomPercent.value))
    }

    /** Zoom out: pick the next lower level. */
    fun zoomOut() {
        setProductZoomPercent(ProductZoomLevel.nextLower(_productZoomPercent.value))
    }

    fun resetZoom() {
        // DEFAULT is also snapped by findClosest, like any other input.
        setProductZoomPercent(ProductZoomLevel.DEFAULT)
    }

    // --- User Settings Methods ---

    /**
     * Persists a fully-built [UserSettingsEntity] through the repository.
     */
    fun updateUserSettings(settings: UserSettingsEntity) {
        viewModelScope.launch {
            try {
                repository.updateUserSettings(settings)
            } catch (e: Exception) {
                _authError.value = e.message ?: "Não foi possível salvar as configurações."
            }
        }
    }

    /**
     * Partial user-settings update convenience overload — only updates the provided
     * fields on the current settings (or creates a fresh entity when none exists).
     * Any null argument leaves the corresponding field untouched.
     */
    fun updateUserSettings(
        themeMode: String? = null,
        accentHue: Float? = null,
        accentLightness: Float? = null
    ) {
        viewModelScope.launch {
            // This reads the signed-in user's stored settings. If none are stored, a fresh entity
            // is built with default fields.
            val current = repository.getCurrentUserSettings() ?: UserSettingsEntity(
                userId = repository.currentSession.value?.userId ?: "anonymous"
            )
            // A null argument keeps the current value. For example, passing only accentHue = 200f
            // leaves themeMode and accentLightness unchanged.
            val updated = current.copy(
                themeMode = themeMode ?: current.themeMode,
                accentHue = accentHue ?: current.accentHue,
                accentLightness = accentLightness ?: current.accentLightness
            )
            try {
                repository.updateUserSettings(updated)
            } catch (e: Exception) {
                _authError.value = e.message ?: "Não foi possível salvar as configurações."
            }
        }
    }

    // --- Admin Methods ---

    fun refreshAdminStats() {
        viewModelScope.launch {
            // On failure the previous stats are kept, so the dashboard shows older numbers rather
            // than clearing.
            val result = repository.getAdminDashboardStats()
            if (result.isSuccess) {
                _adminStats.value = result.getOrNull()
            }
        }
    }

    fun saveProduct(product: ProductEntity, imageUri: Uri? = null) {
        viewModelScope.launch {
            // The outcome is not reported to the UI from here.
            saveProductWithImage(this@KittyCasaViewModel, product, imageUri)
        }
    }

    fun toggleProductStatus(productId: String, isActive: Boolean) {
        viewModelScope.launch {
            repository.updateProductStatus(productId, isActive)
        }
    }

    fun archiveProduct(productId: String, isArchived: Boolean) {
        viewModelScope.launch {
            repository.archiveProduct(productId, isArchived)
        }
    }

    fun toggleProductFeatured(productId: String, isFeatured: Boolean) {
        viewModelScope.launch {
            repository.toggleProductFeatured(productId, isFeatured)
        }
    }

    fun updateProductOfferUrl(productId: String, offerUrl: String) {
        viewModelScope.launch {
            repository.updateProductOfferUrl(productId, offerUrl)
        }
    }

    fun deleteProduct(productId: String) {
        viewModelScope.launch {
            repository.deleteProduct(productId)
        }
    }

    fun saveCategory(category: CategoryEntity) {
        viewModelScope.launch {
            repository.saveCategory(category)
        }
    }

    fun deleteCategory(categoryId: String) {
        viewModelScope.launch {
            repository.deleteCategory(categoryId)
        }
    }

    fun saveAdminConfig(key: String, value: String) {
        viewModelScope.launch {
            repository.saveAdminConfig(key, value)
        }
    }

    fun syncShopeeCatalog(@Suppress("UNUSED_PARAMETER") context: Context? = null) {
        viewModelScope.launch {
            repository.syncShopeeCatalog()
        }
    }

    fun refreshCatalog() {
        viewModelScope.launch {
            repository.refreshCatalog()
        }
    }

    /**
     * Factory to manually construct the ViewModel with its repository dependency.
     */
    class Factory(
        private val repository: KittyCasaRepository
    ) : ViewModelProvider.Factory {
        /**
         * Only KittyCasaViewModel or one of its supertypes can be created. Any other class throws
         * below.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            if (modelClass.isAssignableFrom(KittyCasaViewModel::class.java)) {
                return KittyCasaViewModel(repository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}

/*
 * This repository sits between the UI and the app's data sources: auth, product catalog, admin and
 * image services, the Shopee catalog repository, and the local Room database. It keeps the
 * signed-in session in a StateFlow, and every token-bearing call reads that flow at call time.
 * Call initialize first: it seeds the backend, restores a session, syncs the messaging token when
 * a context exists, then refreshes the catalog. Every successful sign-in path publishes the new
 * session and syncs the messaging token, while logout and reset clear the session. Admin and
 * Shopee writes pass the session token, or an empty string when there is no session, to the
 * backing service.
 */
package com.example.data.repository

import android.content.Context
import android.net.Uri
import com.example.data.backend.AdminBackendService
import com.example.data.backend.AdminDashboardStats
import com.example.data.backend.AuthBackendService
import com.example.data.backend.AuthBackendServiceLogin
import com.example.data.backend.AuthBackendServiceRequestPasswordReset
import com.example.data.backend.AuthSession
import com.example.data.backend.ImageStorageService
import com.example.data.backend.ProductProvider
import com.example.data.backend.ShopeeSyncSummary
import com.example.data.backend.handleAuthCallbackBody
import com.example.data.backend.resetPasswordWithTokenBody
import com.example.data.backend.signUpBody
import com.example.data.local.AppDatabase
import com.example.data.local.entity.AdminConfigEntity
import com.example.data.local.entity.AnalyticsEventEntity
import com.example.data.local.entity.CategoryEntity
import com.example.data.local.entity.FavoriteEntity
import com.example.data.local.entity.ProductEntity
import com.example.data.local.entity.UserSettingsEntity
import com.example.data.shopee.ShopeeAffiliateLinkDto
import com.example.data.shopee.ShopeeApiResult
import com.example.data.shopee.ShopeeCatalogRepository
import com.example.data.shopee.ShopeeCatalogSyncResult
import com.example.data.shopee.ShopeeOfferDto
import com.example.data.shopee.ShopeeProductDto
import com.example.data.shopee.ShopeeSearchParams
import com.example.data.shopee.SupabaseShopeeBackendService
import com.example.data.sync.FirebaseMessagingService
import com.example.data.sync.SupabaseUserDataSyncService
import com.example.ui.components.display.ProductDisplayPreferencesManager
import com.example.ui.components.display.ProductViewMode
import com.example.ui.components.display.ProductZoomLevel
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.withContext

/**
 * The constructor defaults build the Shopee catalog repository and the Supabase sync service on
 * the same database as this class. The optional context gates both push-token syncing and
 * persisted display preferences.
 */
class KittyCasaRepository(
    private val db: AppDatabase,
    val authService: AuthBackendService,
    val productProvider: ProductProvider,
    val adminBackendService: AdminBackendService,
    val imageStorageService: ImageStorageService,
    val shopeeCatalogRepository: ShopeeCatalogRepository = ShopeeCatalogRepository(db, SupabaseShopeeBackendService()),
    val supabaseSyncService: SupabaseUserDataSyncService = SupabaseUserDataSyncService(db),
    private val context: Context? = null
) {
    /**
     * Null means signed out, and only this class writes it. Readers observe it through
     * currentSession, and observeAllProductsAdmin re-subscribes whenever it changes.
     */
    private val _currentSession = MutableStateFlow<AuthSession?>(null)
    val currentSession: StateFlow<AuthSession?> = _currentSession.asStateFlow()

    /**
     * This is lazy, so the manager is created on first use. It stays null without a context, and
     * then both getters below return the in-memory fallbacks.
     */
    private val displayPrefsManager: ProductDisplayPreferencesManager? by lazy {
        context?.let { ProductDisplayPreferencesManager(it) }
    }

    // Display preferences go to the manager when a context exists, otherwise to in-memory fallbacks
    fun getSavedProductViewMode(): ProductViewMode = displayPrefsManager?.getViewMode() ?: _fallbackViewMode

    /**
     * The fallback is always updated, so the value survives for this instance even when no manager
     * exists.
     */
    fun saveProductViewMode(mode: ProductViewMode) {
        _fallbackViewMode = mode
        displayPrefsManager?.saveViewMode(mode)
    }

    /**
     * For example, with no context, saveProductZoomPercent(150) followed by this call returns 150.
     * With a context, the manager's value is used unless it is null.
     */
    fun getSavedProductZoomPercent(): Int = displayPrefsManager?.getZoomPercent() ?: _fallbackZoomPercent

    fun saveProductZoomPercent(zoomPercent: Int) {
        _fallbackZoomPercent = zoomPercent
        displayPrefsManager?.saveZoomPercent(zoomPercent)
    }

    /**
     * Starting values are GRID and ProductZoomLevel.DEFAULT. They last only as long as this
     * repository instance.
     */
    private var _fallbackViewMode = ProductViewMode.GRID
    private var _fallbackZoomPercent = ProductZoomLevel.DEFAULT

    /**
     * Order matters here. refreshCatalog reads the session, so it must run after the session is
     * published, or the catalog would be fetched without a token. The Result of refreshCatalog is
     * discarded.
     */
    suspend fun initialize() {
        authService.initializeBackendSeed()
        val session = authService.validateAndRecoverSession()
        _currentSession.value = session
        if (session != null && context != null) {
            FirebaseMessagingService.syncCurrentToken(context)
        }
        refreshCatalog()
    }

    /**
     * When there is no session, a null token is passed, and the provider decides how to fetch
     * anonymously.
     */
    suspend fun refreshCatalog(): Result<Unit> {
        val token = _currentSession.value?.token
        return productProvider.refreshCatalogFromRemote(token)
    }

    /**
     * On failure the existing session value is left untouched and the failed Result is returned
     * unchanged.
     */
    suspend fun signUp(name: String, email: String, password: String): Result<AuthSession> {
        val res = authService.signUpBody(name, email, password)
        if (res.isSuccess) {
            _currentSession.value = res.getOrNull()
            if (context != null) {
                FirebaseMessagingService.syncCurrentToken(context)
            }
        }
        return res
    }

    suspend fun login(email: String, password: String): Result<AuthSession> {
        // The login call object is built and invoked on the IO dispatcher. The session update then
        // runs back on the caller's context.
        val res = withContext(Dispatchers.IO) { AuthBackendServiceLogin(email, password, authService)() }
        if (res.isSuccess) {
            _currentSession.value = res.getOrNull()
            if (context != null) {
                FirebaseMessagingService.syncCurrentToken(context)
            }
        }
        return res
    }

    suspend fun requestPasswordReset(email: String): Result<String> {
        // This does not read or change the session. It runs on the IO dispatcher and returns the
        // backend's message Result.
        return withContext(Dispatchers.IO) { AuthBackendServiceRequestPasswordReset(email, authService)() }
    }

    suspend fun resetPassword(token: String, newPass: String): Result<Unit> {
        return authService.resetPasswordWithTokenBody(token, newPass)
    }

    /**
     * The type argument is not forwarded. Only the access and refresh tokens reach the backend, on
     * the IO dispatcher.
     */
    suspend fun handleAuthCallback(accessToken: String, refreshToken: String?, type: String): Result<AuthSession> {
        val res = withContext(Dispatchers.IO) { authService.handleAuthCallbackBody(accessToken, refreshToken) }
        if (res.isSuccess) {
            _currentSession.value = res.getOrNull()
            if (context != null) {
                FirebaseMessagingService.syncCurrentToken(context)
            }
        }
        return res
    }

    suspend fun handleAuthCodeCallback(code: String): Result<AuthSession> {
        // This follows the same publish-and-sync-token path as login, but it calls the backend on
        // the caller's dispatcher.
        val res = authService.handleAuthCodeCallback(code)
        if (res.isSuccess) {
            _currentSession.value = res.getOrNull()
            if (context != null) {
                FirebaseMessagingService.syncCurrentToken(context)
            }
        }
        return res
    }

    /**
     * The method returns the first emission of the observed settings flow. It returns null when
     * there is no session, no user id, or no emission.
     */
    suspend fun getCurrentUserSettings(): UserSettingsEntity? {
        val session = _currentSession.value ?: return null
        val userId = session.userId ?: return null
        return db.userSettingsDao().observeSettingsForUser(userId).firstOrNull()
    }

    /**
     * Without a session or token, it returns success without contacting the backend. Otherwise it
     * clears the session and notifies messaging whatever the backend Result was, then returns that
     * Result.
     */
    suspend fun logout(): Result<Unit> {
        val session = _currentSession.value ?: return Result.success(Unit)
        val token = session.token ?: return Result.success(Unit)
        val res = authService.logout(token)
        _currentSession.value = null
        if (context != null) {
            FirebaseMessagingService.onLogout(context)
        }
        return res
    }

    /**
     * The session is cleared unconditionally after the backend reset, even when there was no
     * session before.
     */
    suspend fun resetUserAuthenticationData() {
        authService.resetUserAuthenticationData()
        _currentSession.value = null
        if (context != null) {
            FirebaseMessagingService.onLogout(context)
        }
    }

    suspend fun logAnalyticsEvent(
        eventType: String,
        productId: String? = null,
        productName: String? = null,
        category: String? = null,
        extraData: String? = null
    ) {
        // The id is "evt_" plus the first 10 characters of a random UUID string. For example,
        // 123e4567-e89b-... gives evt_123e4567-e. A null userId records an anonymous event. Any
        // exception is swallowed, so logging never fails the caller.
        try {
            val id = "evt_${UUID.randomUUID().toString().substring(0, 10)}"
            val userId = _currentSession.value?.userId
            db.analyticsDao().insertEvent(
                AnalyticsEventEntity(
                    id,
                    eventType,
                    productId,
                    productName,
                    category,
                    userId,
                    extraData,
                    System.currentTimeMillis()
                )
            )
        } catch (e: Exception) {
            // Analytics failures are ignored
        }
    }

    /**
     * Product reads go through the provider, while categories and favorites below come straight
     * from the database.
     */
    fun getActiveProducts(): Flow<List<ProductEntity>> = productProvider.observeActiveProducts()

    fun getActiveProductsByCategory(category: String): Flow<List<ProductEntity>> =
        productProvider.observeActiveProductsByCategory(category)

    fun searchActiveProducts(query: String): Flow<List<ProductEntity>> =
        productProvider.searchActiveProducts(query)

    suspend fun getProductById(id: String): ProductEntity? = productProvider.getProductById(id)

    fun observeProductById(id: String): Flow<ProductEntity?> = productProvider.observeProductById(id)

    fun getActiveCategories(): Flow<List<CategoryEntity>> = db.categoryDao().getActiveCategories()

    fun getFavoritedProducts(userId: String): Flow<List<ProductEntity>> =
        db.favoriteDao().getFavoritedProductsForUser(userId)

    fun isFavorite(userId: String, productId: String): Flow<Boolean> =
        db.favoriteDao().isFavoriteFlow(userId, productId)

    /**
     * The method reads the current flag, flips it locally, then sends the new state (the negation
     * of the flag) to Supabase only when a token exists. The local row id is userId_productId, for
     * example u1_p9. The read and the write are separate calls, not one transaction.
     */
    suspend fun toggleFavorite(userId: String, productId: String) {
        val currentlyFav = db.favoriteDao().isFavorite(userId, productId)
        val token = _currentSession.value?.token.orEmpty()
        if (currentlyFav) {
            db.favoriteDao().removeFavorite(userId, productId)
        } else {
            db.favoriteDao().insertFavorite(FavoriteEntity("${userId}_$productId", userId, productId))
        }
        if (token.isNotBlank()) {
            supabaseSyncService.syncFavoriteToSupabase(token, userId, productId, !currentlyFav)
        }
    }

    fun observeUserSettings(userId: String): Flow<UserSettingsEntity?> =
        db.userSettingsDao().observeSettingsForUser(userId)

    /**
     * The local database is written first, so the UI updates even when signed out. The remote sync
     * is skipped for a blank token.
     */
    suspend fun updateUserSettings(settings: UserSettingsEntity) {
        db.userSettingsDao().insertOrUpdateSettings(settings)
        val token = _currentSession.value?.token.orEmpty()
        if (token.isNotBlank()) {
            supabaseSyncService.syncUserSettingsToSupabase(token, settings)
        }
    }

    // Admin operations
    suspend fun getAdminDashboardStats(): Result<AdminDashboardStats> {
        // Admin calls substitute an empty token for a missing session. The backend's Result then
        // reflects the lack of authorization.
        val token = _currentSession.value?.token ?: ""
        return adminBackendService.getDashboardStats(token)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeAllProductsAdmin(): Flow<List<ProductEntity>> {
        // Each session change cancels the previous admin flow and subscribes a new one with the
        // new token. After logout the token becomes empty.
        return _currentSession.flatMapLatest { session ->
            val token = session?.token ?: ""
            adminBackendService.observeAllProductsAdmin(token)
        }
    }

    fun observeAllCategoriesAdmin(): Flow<List<CategoryEntity>> =
        adminBackendService.observeAllCategoriesAdmin()

    fun observeAdminConfigs(): Flow<List<AdminConfigEntity>> =
        adminBackendService.observeAdminConfigs()

    /**
     * No session token is passed here. The image service stores the file by product id and returns
     * a Result of String.
     */
    suspend fun uploadProductImage(productId: String, uri: Uri): Result<String> =
        imageStorageService.saveProductImage(productId, uri)

    /**
     * This and the following admin writes read the token at call time, so a logout between calls
     * affects later writes.
     */
    suspend fun saveProduct(product: ProductEntity): Result<Unit> {
        val token = _currentSession.value?.token ?: ""
        return productProvider.saveProduct(token, product)
    }

    suspend fun updateProductStatus(productId: String, isActive: Boolean): Result<Unit> {
        val token = _currentSession.value?.token ?: ""
        return productProvider.updateProductStatus(token, productId, isActive)
    }

    suspend fun archiveProduct(productId: String, isArchived: Boolean): Result<Unit> {
        val token = _currentSession.value?.token ?: ""
        return productProvider.archiveProduct(token, productId, isArchived)
    }

    suspend fun toggleProductFeatured(productId: String, isFeatured: Boolean): Result<Unit> {
        val token = _currentSession.value?.token ?: ""
        return productProvider.updateProductFeatured(token, productId, isFeatured)
    }

    suspend fun updateProductOfferUrl(productId: String, offerUrl: String): Result<Unit> {
        val token = _currentSession.value?.token ?: ""
        return productProvider.updateProductOfferUrl(token, productId, offerUrl)
    }

    suspend fun deleteProduct(productId: String): Result<Unit> {
        val token = _currentSession.value?.token ?: ""
        return productProvider.deleteProduct(token, productId)
    }

    suspend fun saveCategory(category: CategoryEntity): Result<Unit> {
        val token = _currentSession.value?.token ?: ""
        return adminBackendService.saveCategory(token, category)
    }

    suspend fun deleteCategory(categoryId: String): Result<Unit> {
        val token = _currentSession.value?.token ?: ""
        return adminBackendService.deleteCategory(token, categoryId)
    }

    suspend fun saveAdminConfig(key: String, value: String): Result<Unit> {
        val token = _currentSession.value?.token ?: ""
        return adminBackendService.saveAdminConfig(token, key, value)
    }

    // Shopee API operations
    suspend fun syncShopeeCatalog(): Result<ShopeeSyncSummary> {
        val token = _currentSession.value?.token ?: ""
        // This sync goes through the product provider. The remote variant at the end goes through
        // the Shopee catalog repository instead.
        return productProvider.syncShopeeAffiliateCatalog(token)
    }

    // Shopee remote operations through the catalog repository
    suspend fun searchShopeeRemote(params: ShopeeSearchParams): ShopeeApiResult<List<ShopeeProductDto>> =
        shopeeCatalogRepository.searchRemoteProducts(params)

    /**
     * The defaults request page 1 with 20 offers. Paging values are passed through unchanged.
     */
    suspend fun getShopeeFlashDeals(page: Int = 1, pageSize: Int = 20): ShopeeApiResult<List<ShopeeOfferDto>> =
        shopeeCatalogRepository.getFlashDeals(page, pageSize)

    suspend fun getShopeeProductDetails(productId: String): ShopeeApiResult<ShopeeProductDto> =
        shopeeCatalogRepository.getRemoteProductDetails(productId)

    /**
     * A null subId is passed through as-is to the catalog repository.
     */
    suspend fun generateShopeeAffiliateLink(productId: String, subId: String? = null): ShopeeApiResult<ShopeeAffiliateLinkDto> =
        shopeeCatalogRepository.generateAffiliateLink(productId, subId)

    /**
     * A null category is forwarded unchanged. The catalog repository writes the fetched products
     * to the database and returns a summary Result.
     */
    suspend fun syncShopeeCatalogRemote(category: String? = null): ShopeeApiResult<ShopeeCatalogSyncResult> {
        val token = _currentSession.value?.token ?: ""
        return shopeeCatalogRepository.syncRemoteCatalogToDatabase(token, category)
    }
}

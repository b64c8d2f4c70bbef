/*
 * Implements ShopeeBackendService by turning each request into a JSON map of an action name and
 * its parameters and passing it to callProxy. callProxy POSTs the map to the proxy endpoint on IO
 * threads, then maps the HTTP status and decoded body to a ShopeeApiResult: Success with data,
 * Empty for a blank body or an empty list, or Error with a ShopeeError kind. Only syncCatalog
 * replaces the bearer token; the other calls authorize with the publishable key, which every call
 * also sends as apikey.
 */
package com.example.data.shopee

import com.example.data.config.SupabaseConfig
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Shopee calls through the Supabase Edge Function "shopee-proxy", which keeps the Shopee affiliate
 * credentials on the server. Each call POSTs {"action": ..., params} and reads the action's data in
 * the DTOs' field names; an empty answer becomes Empty and an HTTP failure the matching ShopeeError.
 */
class SupabaseShopeeBackendService(
    private val supabaseUrl: String = SupabaseConfig.url,
    private val supabasePublishableKey: String = SupabaseConfig.SUPABASE_PUBLISHABLE_KEY,
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
) : ShopeeBackendService {
    /**
     * KotlinJsonAdapterFactory lets Moshi handle the Kotlin DTO classes by reflection. The same
     * instance encodes request bodies and decodes responses.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    /**
     * Built once because several methods decode a list of ShopeeProductDto; getFlashDeals builds
     * its own offer-list type on each call.
     */
    private val productListType = Types.newParameterizedType(List::class.java, ShopeeProductDto::class.java)

    override suspend fun getFlashDeals(page: Int, pageSize: Int): ShopeeApiResult<List<ShopeeOfferDto>> =
        callProxy(mapOf("action" to "flash_deals", "page" to page, "pageSize" to pageSize),
            Types.newParameterizedType(List::class.java, ShopeeOfferDto::class.java))

    override suspend fun getDiscountedProducts(minDiscountPercent: Int, page: Int, pageSize: Int): ShopeeApiResult<List<ShopeeProductDto>> =
        callProxy(mapOf("action" to "discounted", "minDiscountPercent" to minDiscountPercent, "page" to page, "pageSize" to pageSize), productListType)

    override suspend fun getFeaturedProducts(limit: Int): ShopeeApiResult<List<ShopeeProductDto>> =
        callProxy(mapOf("action" to "featured", "limit" to limit), productListType)

    override suspend fun getProductDetails(productId: String): ShopeeApiResult<ShopeeProductDto> =
        callProxy(mapOf("action" to "product_details", "productId" to productId), ShopeeProductDto::class.java)

    override suspend fun getProductsByCategory(category: String, page: Int, pageSize: Int): ShopeeApiResult<List<ShopeeProductDto>> =
        callProxy(mapOf("action" to "by_category", "category" to category, "page" to page, "pageSize" to pageSize), productListType)

    override suspend fun searchProducts(params: ShopeeSearchParams): ShopeeApiResult<List<ShopeeProductDto>> =
        callProxy(mapOf("action" to "search", "query" to params.query, "category" to params.category,
            "minPrice" to params.minPrice, "maxPrice" to params.maxPrice, "minDiscount" to params.minDiscount,
            "sortBy" to params.sortBy, "page" to params.page, "pageSize" to params.pageSize), productListType)

    override suspend fun generateAffiliateLink(productId: String, subId: String?): ShopeeApiResult<ShopeeAffiliateLinkDto> =
        callProxy(mapOf("action" to "affiliate_link", "productId" to productId, "subId" to subId), ShopeeAffiliateLinkDto::class.java)

    // The sync runs with the admin's token instead of the publishable key.
    override suspend fun syncCatalog(adminToken: String, category: String?): ShopeeApiResult<ShopeeCatalogSyncResult> =
        callProxy(mapOf("action" to "sync_catalog", "category" to category), ShopeeCatalogSyncResult::class.java, adminToken)

    /**
     * type must describe T: moshi.adapter<T>(type) is an unchecked cast, so a mismatched pair
     * compiles and fails only where the value is used as T.
     */
    private suspend fun <T> callProxy(
        body: Map<String, Any?>,
        type: Type,
        bearerToken: String = supabasePublishableKey
    ): ShopeeApiResult<T> = withContext(Dispatchers.IO) {
        // trimEnd('/') gives the same endpoint for a base URL with or without a trailing slash,
        // ending in /functions/v1/shopee-proxy.
        val request = Request.Builder()
            .url("${supabaseUrl.trimEnd('/')}/functions/v1/shopee-proxy")
            .header("apikey", supabasePublishableKey)
            .header("Authorization", "Bearer $bearerToken")
            .post(moshi.adapter(Map::class.java).toJson(body).toRequestBody(jsonMediaType))
            .build()
        // execute() blocks, hence the IO dispatcher; use closes the response on every path.
        try {
            httpClient.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                // The body is read once before the status check, but it is decoded only for 2xx
                // codes.
                when (response.code) {
                    in 200..299 -> {
                        val data = if (text.isBlank()) null else moshi.adapter<T>(type).fromJson(text)
                        // An empty list also counts as Empty, e.g. [] gives Empty rather than
                        // Success(emptyList()).
                        if (data == null || (data is List<*> && data.isEmpty())) ShopeeApiResult.Empty else ShopeeApiResult.Success(data)
                    }
                    401, 403 -> ShopeeApiResult.Error(ShopeeError.AuthenticationError())
                    400, 422 -> ShopeeApiResult.Error(ShopeeError.InvalidRequestError())
                    // 404 is reported as missing data, not as an invalid request.
                    404 -> ShopeeApiResult.Error(ShopeeError.EmptyDataError())
                    429 -> ShopeeApiResult.Error(ShopeeError.RateLimitError())
                    in 500..599 -> ShopeeApiResult.Error(ShopeeError.ServerError(response.code))
                    else -> ShopeeApiResult.Error(ShopeeError.UnknownError())
                }
            }
        } catch (e: JsonEncodingException) {
            // JsonEncodingException is a subclass of IOException, so it must be caught before the
            // IOException branch, or malformed JSON would be reported as a network error.
            ShopeeApiResult.Error(ShopeeError.UnknownError(cause = e))
        } catch (e: JsonDataException) {
            // Thrown when the JSON is valid but does not fit the DTO type, e.g. an object where a
            // list was expected.
            ShopeeApiResult.Error(ShopeeError.UnknownError(cause = e))
        } catch (e: IOException) {
            // Timeouts and connection failures are IOExceptions, so they become NetworkError.
            ShopeeApiResult.Error(ShopeeError.NetworkError(cause = e))
        }
    }
}

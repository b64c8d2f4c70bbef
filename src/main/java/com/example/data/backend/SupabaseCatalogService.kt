/*
 * Reads and writes the products and categories tables through PostgREST over OkHttp, converting
 * between Supabase DTOs and Room entities. Each public method switches to Dispatchers.IO. It
 * builds its URL with tableUrl and its headers with request, then sends the call through fetchList
 * for reads or execute for writes. fetchList decodes a JSON array; execute checks only the status.
 * Reads accept a null token and fall back to the publishable key, while writes take an admin
 * token. Inserts and updates of whole rows share upsert, and deletes share deleteById.
 */
package com.example.data.backend

import com.example.data.config.SupabaseConfig
import com.example.data.local.entity.CategoryEntity
import com.example.data.local.entity.ProductEntity
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Catalogue tables (products, categories) on the Supabase REST API (PostgREST).
 * Reads return a Result; writes throw on failure, so callers can report the failure.
 */
class SupabaseCatalogService(
    private val supabaseUrl: String = SupabaseConfig.url,
    private val supabasePublishableKey: String = SupabaseConfig.SUPABASE_PUBLISHABLE_KEY,
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()
) {
    /**
     * The reflection-based Kotlin adapter lets the DTO data classes, with their nullable
     * properties, be read and written without hand-written adapters.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * The media type for every request body this service sends.
     */
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * The trailing slash is trimmed, so a base URL with or without one gives the same
     * .../rest/v1/products. A builder is returned so callers can append filters. A malformed base
     * URL throws here, and reads turn that into a failure.
     */
    private fun tableUrl(table: String): HttpUrl.Builder =
        "${supabaseUrl.trimEnd('/')}/rest/v1/$table".toHttpUrl().newBuilder()

    // A signed-out read (null or blank token) goes with the publishable key as its bearer.
    private fun request(url: HttpUrl, token: String?): Request.Builder = Request.Builder()
        .url(url)
        .addHeader("apikey", supabasePublishableKey)
        .addHeader("Authorization", "Bearer ${token?.takeIf { it.isNotBlank() } ?: supabasePublishableKey}")
        .addHeader("Content-Type", "application/json")

    /**
     * Throws an IOException carrying the status and body on any non-2xx response. use closes the
     * response even when it throws.
     */
    private fun <T> fetchList(url: HttpUrl, token: String?, itemType: Class<T>): List<T> {
        httpClient.newCall(request(url, token).get().build()).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw IOException("Falha ao consultar o Supabase (HTTP ${response.code}): $body")
            }
            // T is erased at runtime, so the List<itemType> type is built explicitly for Moshi. A
            // JSON null body yields an empty list.
            val adapter = moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, itemType))
            return adapter.fromJson(body) ?: emptyList()
        }
    }

    /**
     * The write counterpart of fetchList: only the status matters, and a successful body is
     * discarded unread.
     */
    private fun execute(request: Request) {
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("Falha ao gravar no Supabase (HTTP ${response.code}): ${response.body?.string().orEmpty()}")
            }
        }
    }

    // Insert or update by id ("Prefer: resolution=merge-duplicates" with on_conflict=id).
    private fun upsert(table: String, adminToken: String, json: String) {
        // on_conflict=id tells PostgREST which column decides between inserting a new row and
        // merging into an existing one.
        val url = tableUrl(table).addQueryParameter("on_conflict", "id").build()
        execute(
            request(url, adminToken)
                .addHeader("Prefer", "resolution=merge-duplicates")
                .post(json.toRequestBody(jsonMediaType))
                .build()
        )
    }

    private fun deleteById(table: String, adminToken: String, id: String) {
        // PostgREST filter syntax: id=eq.<id> limits the delete to the row with that id. HttpUrl
        // encodes the value into the query string.
        val url = tableUrl(table).addQueryParameter("id", "eq.$id").build()
        execute(request(url, adminToken).delete().build())
    }

    /**
     * Active products (is_active = true). Archived ones still arrive, flagged, so the local
     * copy learns about the archiving.
     */
    suspend fun fetchActiveProducts(token: String?): Result<List<ProductEntity>> = withContext(Dispatchers.IO) {
        // Any failure becomes Result.failure: a bad URL, an HTTP error status, I/O or JSON
        // decoding.
        try {
            val url = tableUrl("products")
                .addQueryParameter("select", "*")
                .addQueryParameter("is_active", "eq.true")
                .build()
            Result.success(fetchList(url, token, SupabaseProductDto::class.java).map { it.toEntity() })
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same pattern as fetchActiveProducts, but also sorted on the server by display_order
     * ascending, so callers get categories already in display order.
     */
    suspend fun fetchActiveCategories(token: String?): Result<List<CategoryEntity>> = withContext(Dispatchers.IO) {
        try {
            val url = tableUrl("categories")
                .addQueryParameter("select", "*")
                .addQueryParameter("is_active", "eq.true")
                .addQueryParameter("order", "display_order.asc")
                .build()
            Result.success(fetchList(url, token, SupabaseCategoryDto::class.java).map { it.toEntity() })
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Failures propagate as exceptions from execute. Epoch-millisecond timestamps go out as
     * ISO-8601 UTC strings: createdAt 0 becomes 1970-01-01T00:00:00Z, and a null lastSyncAt stays
     * null.
     */
    suspend fun saveRemoteProduct(adminToken: String, product: ProductEntity) = withContext(Dispatchers.IO) {
        // Only the snake_case keys are filled; Moshi leaves the null camelCase ones out.
        val dto = SupabaseProductDto(
            id = product.id,
            name = product.name,
            description = product.description,
            image_url = product.imageUrl,
            images = product.images,
            current_price = product.currentPrice,
            old_price = product.oldPrice,
            discount = product.discount,
            category = product.category,
            offer_url = product.offerUrl,
            status = product.status,
            featured = product.featured,
            is_active = product.isActive,
            is_archived = product.isArchived,
            created_at = Instant.ofEpochMilli(product.createdAt).toString(),
            updated_at = Instant.ofEpochMilli(product.updatedAt).toString(),
            shopee_item_id = product.shopeeItemId,
            shopee_shop_id = product.shopeeShopId,
            commission_rate = product.commissionRate,
            rating = product.rating,
            sales_count = product.salesCount,
            shop_name = product.shopName,
            extra_shopee_data = product.extraShopeeData,
            last_sync_at = product.lastSyncAt?.let { Instant.ofEpochMilli(it).toString() }
        )
        // The whole row is sent, so an existing product with the same id takes every field of this
        // entity.
        upsert("products", adminToken, moshi.adapter(SupabaseProductDto::class.java).toJson(dto))
    }

    /**
     * Sends only the keys in updates as a partial update to the row with this id. The map is
     * written with Moshi's generic Map<String, Any> adapter, so each value is serialised by its
     * runtime type.
     */
    suspend fun patchRemoteProduct(adminToken: String, productId: String, updates: Map<String, Any>) = withContext(Dispatchers.IO) {
        val url = tableUrl("products").addQueryParameter("id", "eq.$productId").build()
        val adapter = moshi.adapter<Map<String, Any>>(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
        )
        execute(request(url, adminToken).patch(adapter.toJson(updates).toRequestBody(jsonMediaType)).build())
    }

    /**
     * Removes the product row by id with the admin token; a non-2xx status throws.
     */
    suspend fun deleteRemoteProduct(adminToken: String, productId: String) = withContext(Dispatchers.IO) {
        deleteById("products", adminToken, productId)
    }

    /**
     * Maps the entity's displayOrder and iconKey to the snake_case columns, then upserts the whole
     * row by id.
     */
    suspend fun saveRemoteCategory(adminToken: String, category: CategoryEntity) = withContext(Dispatchers.IO) {
        val dto = SupabaseCategoryDto(
            id = category.id,
            name = category.name,
            icon_key = category.iconKey,
            display_order = category.displayOrder,
            is_active = category.isActive
        )
        upsert("categories", adminToken, moshi.adapter(SupabaseCategoryDto::class.java).toJson(dto))
    }

    /**
     * Removes the category row by id; it shares deleteById and the same error behaviour as product
     * deletes.
     */
    suspend fun deleteRemoteCategory(adminToken: String, categoryId: String) = withContext(Dispatchers.IO) {
        deleteById("categories", adminToken, categoryId)
    }
}

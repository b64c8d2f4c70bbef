// Part of the Supabase stand-in (stubs/): a small replacement for the "shopee-proxy" Edge Function,
// not the real service. It answers SupabaseShopeeBackendService from its own Shopee catalogue in
// stubs/shopee-seed.json. Request: {"action": ..., params in the app's field names}; answer: the
// action's data in the app's DTO field names, or {"error": ...} with 400 / 404.
package stubs

import com.squareup.moshi.Moshi
import java.io.File
import kotlin.math.roundToInt

object ShopeeProxy {
    private val seed: Map<*, *> by lazy {
        Moshi.Builder().build().adapter(Any::class.java).fromJson(File("stubs/shopee-seed.json").readText()) as Map<*, *>
    }
    @Suppress("UNCHECKED_CAST")
    private val items: List<Map<String, Any?>> get() = seed["items"] as List<Map<String, Any?>>
    private val loadedAt = System.currentTimeMillis()
    // Item ids already handed out by sync_catalog, so a later sync reports them as updated.
    private val syncedItemIds = mutableSetOf<String>()

    @Synchronized
    fun handle(body: Map<String, Any?>): Pair<Int, Any?> {
        val page = int(body, "page", 1)
        val pageSize = int(body, "pageSize", 20)
        if (page < 1 || pageSize !in 1..100) return bad("page deve ser >= 1 e pageSize entre 1 e 100")
        return when (val action = body["action"]) {
            "search" -> ok(search(body["query"] as? String ?: "", body["category"] as? String ?: "Tudo",
                num(body, "minPrice"), num(body, "maxPrice"), int(body, "minDiscount", 0),
                body["sortBy"] as? String ?: "relevance").page(page, pageSize).map(::product))
            "discounted" -> ok(search("", "Tudo", null, null, int(body, "minDiscountPercent", 20), "discount")
                .page(page, pageSize).map(::product))
            "by_category" -> {
                val category = body["category"] as? String ?: return bad("category é obrigatório")
                ok(search("", category, null, null, 0, "relevance").page(page, pageSize).map(::product))
            }
            "featured" -> {
                val limit = int(body, "limit", 10)
                if (limit < 1) return bad("limit deve ser >= 1")
                ok(items.filter { it["featured"] == true }.sortedByDescending { sold(it) }.take(limit).map(::product))
            }
            "flash_deals" -> ok(items.filter { it["flash_deal"] == true }.sortedByDescending(::discount)
                .page(page, pageSize).map(::offer))
            "product_details" -> {
                val id = body["productId"] as? String ?: return bad("productId é obrigatório")
                ok(product(find(id) ?: return notFound(id)))
            }
            "affiliate_link" -> {
                val id = body["productId"] as? String ?: return bad("productId é obrigatório")
                val item = find(id) ?: return notFound(id)
                val subId = body["subId"] as? String
                ok(mapOf("productId" to id, "originalUrl" to productUrl(item), "affiliateShortLink" to affiliateLink(item, subId),
                    "subId" to subId, "generatedAt" to System.currentTimeMillis()))
            }
            "sync_catalog" -> {
                val category = body["category"] as? String
                val fetched = search("", category ?: "Tudo", null, null, 0, "relevance")
                val inserted = fetched.count { syncedItemIds.add(it["item_id"] as String) }
                ok(mapOf("itemsFetched" to fetched.size, "itemsUpdated" to fetched.size - inserted,
                    "newItemsInserted" to inserted, "failedCount" to 0, "timestamp" to System.currentTimeMillis(),
                    "message" to "Catálogo Shopee sincronizado (${fetched.size} itens: $inserted novos, ${fetched.size - inserted} atualizados)."))
            }
            else -> bad("Ação desconhecida: $action")
        }
    }

    private fun search(query: String, category: String, minPrice: Double?, maxPrice: Double?, minDiscount: Int, sortBy: String): List<Map<String, Any?>> {
        val term = query.trim().lowercase()
        val found = items.filter { item ->
            (category.equals("Tudo", ignoreCase = true) || category.equals(item["category"] as String, ignoreCase = true)) &&
                (term.isEmpty() || listOf("name", "description", "category", "shop_name").any { (item[it] as String).lowercase().contains(term) }) &&
                (minPrice == null || price(item) >= minPrice) && (maxPrice == null || price(item) <= maxPrice) &&
                discount(item) >= minDiscount
        }
        return when (sortBy) {
            "price_asc" -> found.sortedBy(::price)
            "price_desc" -> found.sortedByDescending(::price)
            "sales" -> found.sortedByDescending(::sold)
            "discount" -> found.sortedByDescending(::discount)
            // relevance (and any other value): name matches first, then best sellers
            else -> found.sortedWith(compareByDescending<Map<String, Any?>> { (it["name"] as String).lowercase().contains(term) }.thenByDescending(::sold))
        }
    }

    private fun product(item: Map<String, Any?>) = mapOf(
        "id" to "shopee_${item["item_id"]}", "shopeeItemId" to item["item_id"], "shopeeShopId" to item["shop_id"],
        "name" to item["name"], "description" to item["description"],
        "imageUrl" to "https://cf.shopee.example/file/${item["item_id"]}.jpg",
        "currentPrice" to price(item), "originalPrice" to item["original_price"], "discountPercent" to discount(item),
        "category" to item["category"], "offerUrl" to affiliateLink(item, null), "rating" to item["rating"],
        "salesCount" to sold(item), "shopName" to item["shop_name"], "commissionRate" to item["commission_rate"],
        "isFeatured" to (item["featured"] == true), "isFlashSale" to (item["flash_deal"] == true), "lastUpdated" to loadedAt
    )

    private fun offer(item: Map<String, Any?>) = mapOf(
        "id" to "offer_${item["item_id"]}", "productId" to "shopee_${item["item_id"]}", "title" to item["name"],
        "badge" to if (discount(item) >= 40) "Super Oferta ${discount(item)}% OFF" else "Oferta Relâmpago",
        "discountPercent" to discount(item), "currentPrice" to price(item), "originalPrice" to item["original_price"],
        "offerUrl" to affiliateLink(item, null), "endsAtMillis" to loadedAt + int(item, "flash_hours", 24) * 3_600_000L
    )

    // Accepts the app's id ("shopee_<itemId>") or the bare Shopee item id.
    private fun find(id: String) = items.find { "shopee_${it["item_id"]}" == id || it["item_id"] == id }
    private fun productUrl(item: Map<String, Any?>) = "https://shopee.example/product/${item["shop_id"]}/${item["item_id"]}"
    private fun affiliateLink(item: Map<String, Any?>, subId: String?) =
        "https://s.shopee.example/an_${seed["affiliate_app_id"]}_${item["item_id"]}" + (subId?.let { "?sub_id=$it" } ?: "")
    private fun price(item: Map<String, Any?>) = (item["price"] as Number).toDouble()
    private fun sold(item: Map<String, Any?>) = (item["sold"] as Number).toInt()
    private fun discount(item: Map<String, Any?>): Int {
        val original = (item["original_price"] as Number).toDouble()
        return if (original > price(item)) ((original - price(item)) / original * 100).roundToInt() else 0
    }

    private fun <T> List<T>.page(page: Int, pageSize: Int) = drop((page - 1) * pageSize).take(pageSize)
    private fun int(map: Map<String, Any?>, key: String, default: Int) = (map[key] as? Number)?.toInt() ?: default
    private fun num(map: Map<String, Any?>, key: String) = (map[key] as? Number)?.toDouble()
    private fun ok(data: Any?) = 200 to data
    private fun bad(message: String) = 400 to mapOf("error" to message)
    private fun notFound(id: String) = 404 to mapOf("error" to "Produto com ID '$id' não encontrado no catálogo.")
}

/*
 * Drives the catalogue screen through AppHarness after signing in as a customer, then checks
 * filter logic without the UI. The screen test clicks category chips, types a search, picks price,
 * discount, feature and sort options by their labels, and after each step waits for the exact card
 * order and the count line to agree. The other two tests call applyProductFilters through the
 * blocking filter helper, and deduplicateProducts and the discount getters on entities built by
 * product. Only the first test opens an activity, and it closes the harness in finally.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import com.example.data.local.entity.ProductEntity
import com.example.data.local.entity.deduplicateProducts
import com.example.ui.DiscountFilter
import com.example.ui.FeatureFilter
import com.example.ui.PriceRangeFilter
import com.example.ui.applyProductFilters
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * CatalogScreen's category chips, search, price / discount / feature filters (by their
 * labels), clear filters, sort options and empty state; then the rules of applyProductFilters,
 * deduplicateProducts and ProductEntity's discount getters.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CatalogFiltersTest {

    @Test
    fun catalogueFiltersSortsAndClears() {
        val app = AppHarness()
        try {
            app.launch()
            app.login("maria@kittycasa.test", "senha123")
            app.click("nav_catalog")
            // Seven cards is the full seeded catalogue with nothing filtered, so each later wait
            // for this text shows every filter was reset.
            app.waitForText("7 produtos")
            // The product cards on screen, in reading order.
            fun shown() = app.placedProductCards()
                .sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
                .map { it.config[SemanticsProperties.TestTag].removePrefix("product_card_") }

            // Waits for exactly these cards (Mais Recentes first, two columns) and the count line.
            fun expect(vararg ids: String) = app.waitFor("the cards ${ids.toList()}") {
                // Checks both the order and the count line so a stale list that briefly has the
                // right size does not pass; one card uses the singular wording.
                shown() == ids.toList() && app.hasText(if (ids.size == 1) "1 produto" else "${ids.size} produtos")
            }

            app.click("category_chip_Cozinha")
            // With no sort chosen the cards come in Mais Recentes order, so p2 precedes p1.
            expect("p2", "p1")
            assertTrue(app.isSelected("category_chip_Cozinha") && !app.isSelected("category_chip_Tudo"))
            // Returns to every category so the search below starts from the whole catalogue.
            app.click("category_chip_Tudo")

            // Padding and upper case are deliberate: the search is trimmed and case-insensitive.
            app.type("catalog_search_input", "  GATINHO ")
            expect("p6", "p4")
            // Narrows the two search hits to the one that has a discount, p6 having none.
            app.clickText("Com Desconto")
            expect("p4")
            app.click("clear_filters_button")
            app.waitForText("7 produtos")
            assertTrue(app.isSelected("price_filter_ALL") && app.isSelected("discount_filter_ALL") && app.isSelected("category_chip_Tudo"))
            // Clearing also empties the search field, not only the chips.
            assertEquals("", app.node("catalog_search_input").config[SemanticsProperties.EditableText].text)

            // Prices: p4 45,50 and p6 29,90 up to R$ 50; p1 189,90 and p7 159,90 over R$ 150.
            app.clickText("Até R$ 50")
            expect("p6", "p4")
            // A second price option replaces the first one, not adds to it.
            app.clickText("Acima de R$ 150")
            expect("p7", "p1")
            app.clickText("Mais Bem Avaliados") // rating 4,5 or more: p1 4,8, not p7 4,4
            expect("p1")
            // On top of the price and rating filters, p1 at 27% cannot pass a 40% threshold, so
            // nothing is left.
            app.clickText("Mais de 40% OFF")
            app.waitFor("the empty state") { app.hasTag("catalog_empty_state") && app.hasText("Nenhum produto encontrado") }
            app.click("clear_filters_button")
            app.waitForText("7 produtos")

            // The featured filter keeps three cards, which the sorts below then reorder.
            app.clickText("Em Destaque")
            expect("p7", "p3", "p1")
            app.clickText("Maior Preço")
            expect("p1", "p7", "p3")
            app.clickText("Menor Preço")
            expect("p3", "p7", "p1")
            app.clickText("Maior Desconto") // 27%, 20%, none
            expect("p1", "p7", "p3")
            // Drops the feature filter but keeps Maior Desconto, so the full list of seven is
            // sorted by discount and p5 leads.
            app.clickText("Todos os Destaques")
            app.waitFor("p5 (28%) first") { app.hasText("7 produtos") && shown().first() == "p5" }
        } finally {
            // In finally so the harness is released even when an assertion or a wait fails.
            app.close()
        }
    }

    /**
     * Fills every required field with defaults: price 100, no old price, discount 0, category
     * Sala, empty URLs. The default name "Produto <id>" is why the query "produto" at the end of
     * filterRulesAndBoundaries matches every such row.
     */
    private fun product(
        id: String, price: Double = 100.0, old: Double? = null, discount: Int = 0, category: String = "Sala",
        name: String = "Produto $id", featured: Boolean = false, rating: Double? = null, shopee: String? = null, shop: String? = null
    ) = ProductEntity(
        id = id, name = name, imageUrl = "", currentPrice = price, oldPrice = old, discount = discount, category = category,
        offerUrl = "", featured = featured, rating = rating, shopeeItemId = shopee, shopeeShopId = shop
    )

    /**
     * Passes the list, category and query as one Triple and the three enum filters as another,
     * inside runBlocking, and returns only ids so assertions compare order too.
     */
    private fun filter(
        products: List<ProductEntity>, category: String = "Tudo", query: String = "", price: PriceRangeFilter = PriceRangeFilter.ALL,
        discount: DiscountFilter = DiscountFilter.ALL, feature: FeatureFilter = FeatureFilter.ALL
    ) = runBlocking { applyProductFilters(Triple(products, category, query), Triple(price, discount, feature)) }.map { it.id }

    @Test
    fun filterRulesAndBoundaries() {
        // 50.0 lands in both UNDER_50 and FROM_50_TO_150 and 150.0 only in the middle range, so
        // the lower ranges include their upper edge and OVER_150 starts strictly above 150.
        val byPrice = listOf(product("a", 49.99), product("b", 50.0), product("c", 150.0), product("d", 150.01))
        assertEquals(listOf("a", "b"), filter(byPrice, price = PriceRangeFilter.UNDER_50))
        assertEquals(listOf("b", "c"), filter(byPrice, price = PriceRangeFilter.FROM_50_TO_150))
        assertEquals(listOf("d"), filter(byPrice, price = PriceRangeFilter.OVER_150))

        // The discount is the explicit field, else worked out from the old price (100 -> 80 is 20%).
        val byDiscount = listOf(
            product("none"), product("d19", discount = 19), product("old20", 80.0, old = 100.0),
            product("d40", discount = 40), product("old-lower", 80.0, old = 70.0)
        )
        // old-lower has an old price below its current price, which counts as no discount.
        assertEquals(listOf("d19", "old20", "d40"), filter(byDiscount, discount = DiscountFilter.WITH_DISCOUNT))
        // Exactly 20% passes OVER_20 and exactly 40% passes OVER_40 below, so both thresholds are
        // inclusive.
        assertEquals(listOf("old20", "d40"), filter(byDiscount, discount = DiscountFilter.OVER_20))
        assertEquals(listOf("d40"), filter(byDiscount, discount = DiscountFilter.OVER_40))

        val byFeature = listOf(product("top", featured = true), product("r45", rating = 4.5), product("r44", rating = 4.49), product("unrated"))
        assertEquals(listOf("top"), filter(byFeature, feature = FeatureFilter.FEATURED_ONLY))
        // 4.5 passes and 4.49 does not, and a null rating never counts as best rated.
        assertEquals(listOf("r45"), filter(byFeature, feature = FeatureFilter.BEST_RATED))

        // Category: exact name in any case; "Tudo", "ALL" and blank mean every category.
        val byCategory = listOf(product("k", category = "Cozinha"), product("s", category = "Sala"), product("ks", category = "Cozinha e Sala"))
        // Whole-name match: "cozinha" does not pick up "Cozinha e Sala".
        assertEquals(listOf("k"), filter(byCategory, category = "cozinha"))
        // The category string is the assertion message, so a failure names the value that broke.
        listOf("Tudo", "all", "").forEach { assertEquals(it, 3, filter(byCategory, category = it).size) }
        // Search: trimmed, any case, in the name, the description or the category.
        val bySearch = listOf(product("n", name = "Vaso Azul"), product("c", category = "Azulejos"), product("x"))
        // c matches only through its category Azulejos; x has default name and category, so it
        // matches nothing.
        assertEquals(listOf("n", "c"), filter(bySearch, query = "  aZuL "))
        // Every rule together narrows the same list, after duplicates are dropped.
        val mixed = listOf(product("m", 45.0, discount = 25, category = "Sala", rating = 4.9), product("m", 45.0, discount = 25, rating = 4.9),
            product("m2", 45.0, discount = 25, category = "Quarto", rating = 4.9))
        // Both m rows pass every filter, so a single m shows the duplicate id was dropped first;
        // m2 fails only on category Quarto.
        assertEquals(listOf("m"), filter(mixed, "Sala", "produto", PriceRangeFilter.UNDER_50, DiscountFilter.OVER_20, FeatureFilter.BEST_RATED))
    }

    @Test
    fun deduplicationAndDiscountGetters() {
        val list = listOf(
            product("a", shopee = " 1 ", shop = "s1", name = "first"),
            product("a", name = "same id"),
            product("b", shopee = "1", shop = "s2"), // same Shopee item under another shop
            product("d", shopee = " "), product("e", shopee = " "), // blank Shopee ids are never matched
            product("f", shopee = "2")
        )
        // Input order is kept. The second a goes by id, b goes because its Shopee id equals a's "
        // 1 " once trimmed even with another shop id, while d and e share only a blank id and both
        // stay.
        assertEquals(listOf("a" to "first", "d" to "Produto d", "e" to "Produto e", "f" to "Produto f"),
            list.deduplicateProducts().map { it.id to it.name })

        // An explicit discount above 100 is capped at 100.
        assertEquals(100, product("x", discount = 150).getDiscountPercent())
        // (200 − 150) / 200 gives 25.
        assertEquals(25, product("x", 150.0, old = 200.0).getDiscountPercent())
        // Unlike the explicit 150 above, a value computed from the old price that reaches 100
        // comes out as 0.
        assertEquals(0, product("x", 0.5, old = 1000.0).getDiscountPercent()) // would round to 100
        // With no old price the original is rebuilt from the discount: 75 / (1 − 0.25) = 100.
        assertEquals(100.0, product("x", 75.0, discount = 25).getOriginalPrice()!!, 0.001)
        // A stored old price wins over the discount field: 200, not 150 / 0.9.
        assertEquals(200.0, product("x", 150.0, old = 200.0, discount = 10).getOriginalPrice()!!, 0.001)
        // A 100% discount leaves nothing to scale the price back from, so there is no original
        // price.
        assertEquals(null, product("x", 75.0, discount = 100).getOriginalPrice())
    }
}

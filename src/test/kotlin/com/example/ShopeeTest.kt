/*
 * Covers Shopee data three ways. The first test signs in as the admin, reads and saves values in
 * the Shopee config tab, runs a sync and finds a synced product from the catalogue search. The
 * second calls the repository taken from the activity's view model directly, checking search,
 * flash deals, details, affiliate links and a full remote sync. The third maps each failing
 * response of the harness's server to the simple name of the error class.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.lifecycle.ViewModelProvider
import com.example.data.local.AppDatabase
import com.example.data.local.entity.ProductEntity
import com.example.data.shopee.ShopeeApiResult
import com.example.data.shopee.ShopeeSearchParams
import com.example.ui.KittyCasaViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The admin's Shopee & links tab, KittyCasaRepository's remote Shopee calls, answered by
 * the stand-in's stubs/ShopeeProxy.kt, and the error mapping of SupabaseShopeeBackendService.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShopeeTest {
    private val app = AppHarness()
    private val db get() = AppDatabase.getInstance(app.activity)
    /**
     * A getter, so each use reads the view model of the current activity.
     */
    private val repository get() = ViewModelProvider(app.activity)[KittyCasaViewModel::class.java].repository

    @After
    fun tearDown() = app.close()

    /**
     * Rows created by a Shopee sync carry the shopee_ id prefix; a local row matched by item id
     * keeps its own id and is not counted here.
     */
    private fun shopeeRows() = runBlocking { db.productDao().getAllProductsList() }.filter { it.id.startsWith("shopee_") }

    @Test
    fun adminSavesConfigAndSyncNowFillsTheCatalogue() {
        app.launch()
        app.login("admin@kittycasa.test", "admin123")
        app.click("nav_profile")
        app.click("profile_admin_entry")
        app.click("admin_tab_SHOPEE_CONFIG")
        app.waitFor("the admin configs") { app.hasTag("admin_config_target_commission_percent") }
        val keys = listOf("shopee_affiliate_app_id", "auto_sync_enabled", "target_commission_percent")
        // Each config is shown in an editable field; these are its stored values before any
        // change.
        assertEquals(listOf("KITTY_CASA_SHOPEE_AFFILIATE_READY", "false", "14.5"),
            keys.map { app.node("admin_config_$it").config[SemanticsProperties.EditableText].text })

        app.type("admin_config_target_commission_percent", "12.5")
        app.click("admin_config_save_target_commission_percent")
        // Saving is asynchronous, so the test polls Room until the value arrives.
        app.waitFor("the saved config in Room") {
            runBlocking { db.adminConfigDao().getConfig("target_commission_percent") }?.configValue == "12.5"
        }

        // Empty beforehand, so all 23 rows found below come from this sync.
        assertTrue(shopeeRows().isEmpty())
        app.click("admin_sync_now")
        // Sync now only runs after the confirmation button.
        app.click("confirm_sync_button")
        // The five category keywords find the proxy's 23 items.
        app.waitFor("the synced products in Room") { shopeeRows().size == 23 }

        app.click("admin_back_to_app")
        app.click("nav_catalog")
        app.type("catalog_search_input", "Moka")
        app.waitForText("Cafeteira Italiana Moka 6 Xícaras")
    }

    @Test
    fun repositoryShopeeCallsReturnTheProxyData() {
        app.launch()
        app.login("admin@kittycasa.test", "admin123")
        val repo = repository
        runBlocking {
            // Only two items pass category, 30% minimum discount and a 150 price cap, and
            // price_asc sorts them.
            val found = repo.searchShopeeRemote(ShopeeSearchParams(category = "Cozinha", minDiscount = 30, maxPrice = 150.0, sortBy = "price_asc"))
            assertEquals(listOf("shopee_22011004" to 43, "shopee_22011002" to 33), found.getOrNull()!!.map { it.id to it.discountPercent })

            val deals = repo.getShopeeFlashDeals(page = 1, pageSize = 3).getOrNull()!!
            assertEquals(listOf("shopee_22044002", "shopee_22011004", "shopee_22022002"), deals.map { it.productId })
            assertEquals("Super Oferta 50% OFF", deals[0].badge)

            val details = repo.getShopeeProductDetails("shopee_22033002").getOrNull()!!
            assertEquals(Triple("Travesseiro Nasa Viscoelástico", 69.9, 30), Triple(details.name, details.currentPrice, details.discountPercent))

            // The second argument comes back as the sub_id query parameter of the short link.
            val link = repo.generateShopeeAffiliateLink("shopee_22055001", "home").getOrNull()!!
            assertEquals("https://shopee.example/product/350001/22055001", link.originalUrl)
            assertTrue(link.affiliateShortLink, link.affiliateShortLink.contains("22055001") && link.affiliateShortLink.endsWith("?sub_id=home"))

            // Remote sync of the whole catalogue: a local row with the same Shopee item id is updated in
            // place (keeping its id and archived state), and the organiser found by both "Quarto" and
            // "Papelaria" is counted as fetched twice but stored once.
            db.productDao().insertProduct(ProductEntity(id = "local_panelas", name = "Panelas", imageUrl = "", currentPrice = 250.0,
                category = "Cozinha", offerUrl = "", isActive = false, isArchived = true, shopeeItemId = "22011001"))
            val sync = repo.syncShopeeCatalogRemote().getOrNull()!!
            // 24 fetched is the 23 distinct items plus the organiser seen twice; 22 inserted plus
            // 1 updated is 23, the update being the local_panelas row.
            assertEquals(listOf(24, 22, 1), listOf(sync.itemsFetched, sync.newItemsInserted, sync.itemsUpdated))
        }
        val rows = runBlocking { db.productDao().getAllProductsList() }.filter { it.shopeeItemId?.startsWith("220") == true }
        assertEquals(23, rows.distinctBy { it.shopeeItemId }.size)
        // Distinct item ids equal the row count, so no Shopee item is stored twice.
        assertEquals(23, rows.size)
        val panelas = rows.single { it.shopeeItemId == "22011001" }
        // The synced price replaced 250.0 while the local id and archived flag stayed.
        assertEquals(listOf("local_panelas", 189.9, true), listOf(panelas.id, panelas.currentPrice, panelas.isArchived))
    }

    @Test
    fun proxyFailuresMapToShopeeErrors() {
        // No login here, so the repository has no session.
        app.launch()
        val repo = repository
        // An error becomes its class's simple name; any other result is its toString, which is how
        // the empty search shows as Empty.
        fun kind(result: ShopeeApiResult<*>) = (result as? ShopeeApiResult.Error)?.error?.let { it::class.simpleName } ?: result.toString()
        runBlocking {
            assertEquals(
                listOf("EmptyDataError", "InvalidRequestError", "AuthenticationError", "AuthenticationError", "Empty"),
                listOf(
                    kind(repo.getShopeeProductDetails("shopee_99999999")), // 404
                    kind(repo.searchShopeeRemote(ShopeeSearchParams(pageSize = 0))), // 400
                    kind(repo.shopeeCatalogRepository.shopeeService.syncCatalog("not-a-session-token")), // 401
                    kind(repo.syncShopeeCatalogRemote()), // no session: refused before any call
                    kind(repo.searchShopeeRemote(ShopeeSearchParams(query = "nada disso existe"))) // 200 []
                )
            )
            // Stopping the server goes last because every later call would fail as well.
            app.stand.stop()
            assertEquals("NetworkError", kind(repo.getShopeeFlashDeals()))
        }
    }
}

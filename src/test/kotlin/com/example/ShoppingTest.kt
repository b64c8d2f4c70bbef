/*
 * Drives the shopping screens of the app, run under Robolectric through AppHarness and signed in
 * as the seeded user Maria, and checks each step two ways: on screen, through the Compose
 * semantics tree, and in stored data. Stored data means the local Room database from AppDatabase
 * and the rows that the harness's stand holds. Every test calls start() first, which launches the
 * app, logs in and waits for product p7's card, and tearDown closes the harness after each test. A
 * favourite toggle counts as done only once the local DAO and the stand's favorites rows agree.
 * Offer clicks are read back from Robolectric's record of started intents.
 */
package com.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.data.local.AppDatabase
import com.example.data.local.entity.FavoriteEntity
import com.example.data.local.entity.UserEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Home, the product detail, favourites and the product images on the cards, driven as
 * Maria through the screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShoppingTest {
    private val app = AppHarness()
    /**
     * A getter, so the database is looked up from app.activity each time it is used, not once when
     * the test object is built.
     */
    private val db get() = AppDatabase.getInstance(app.activity)
    /**
     * Maria's user id, matched against the user_id of favourites and analytics rows.
     */
    private val maria = "b0000000-0000-4000-8000-000000000002"

    @After
    fun tearDown() = app.close()

    private fun start() {
        app.launch()
        app.login("maria@kittycasa.test", "senha123")
        // Product p7's card on home is the sign that login finished and products loaded.
        app.waitFor("the products") { app.hasTag("product_card_p7") }
    }

    /** Texts and content descriptions in this node and below it. */
    private fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + children.flatMap { it.texts() }

    /**
     * Searches this node and all its descendants for the test tag; the image test uses it to tell
     * whether a card still shows the placeholder.
     */
    private fun SemanticsNode.holds(tag: String): Boolean =
        config.getOrNull(SemanticsProperties.TestTag) == tag || children.any { it.holds(tag) }

    /**
     * Gives (local DAO says favourite, stand has a matching favorites row), so (true to true)
     * means saved in both and (false to false) means removed from both.
     */
    private fun favorite(id: String) = runBlocking { db.favoriteDao().isFavorite(maria, id) } to
        app.stand.rows("favorites").any { it["user_id"] == maria && it["product_id"] == id }

    /**
     * Takes the flow's current list once and reduces each event to (type, product id, user id), so
     * whole lists can be compared with ==.
     */
    private fun events() = runBlocking { db.analyticsDao().getRecentEvents().first() }.map { Triple(it.eventType, it.productId, it.userId) }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next started
     * activity; it gives the intent's data URI only for an ACTION_VIEW, else null.
     */
    private fun startedView(): String? = shadowOf(app.activity.application).nextStartedActivity
        ?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun homeGreetsAndLeadsToCatalogueDetailFavouriteAndOffer() {
        start()
        assertEquals(listOf("Olá, Maria"), app.node("home_greeting").texts())
        app.click("category_chip_Sala")
        // The Sala chip filters the catalogue down to one product, p3, checked below.
        app.waitForText("1 produto")
        assertTrue(app.hasTag("catalog_search_input") && app.hasTag("product_card_p3"))
        assertTrue(app.isSelected("category_chip_Sala"))
        app.click("nav_home")
        app.click("explore_button")
        app.waitFor("the catalogue") { app.hasTag("catalog_search_input") }

        app.click("nav_home")
        app.waitFor("the home rows") { app.hasTag("favorite_button_p7") }
        app.click("favorite_button_p7")
        // Waits until both the local database and the stand hold p7.
        app.waitFor("p7 in the favourites") { favorite("p7") == (true to true) }
        app.click("offer_button_p7")
        // The offer button starts a VIEW intent for the product's link instead of opening a screen
        // in the app.
        assertEquals("https://shopee.com.br/product/880003/1100007", startedView())
        app.click("product_card_p7")
        app.waitFor("the detail") { app.hasTag("product_detail_p7") }
    }

    @Test
    fun detailShowsTheProductTogglesFavouriteOpensOfferAndLogs() {
        start()
        app.click("nav_catalog")
        app.waitFor("the catalogue") { app.hasTag("product_card_p5") }
        app.click("product_card_p5")
        app.waitFor("the detail") { app.hasTag("product_detail_p5") }
        val shown = app.node("product_detail_p5").texts().joinToString("|")
        listOf("Jogo de Toalhas de Banho 100% Algodão", "Banheiro", "129,00", "179,00", "-28%", "4,5", "640 vendidos",
            "Vendido por Lar Aconchego", "Kit com 2 toalhas de banho e 2 de rosto.", "Adicionar aos favoritos")
            .forEach { assertTrue("$it in $shown", shown.contains(it)) }
        // Opening the detail logs exactly one VIEW_PRODUCT event for p5 and Maria.
        app.waitFor("the view in analytics_events") { events() == listOf(Triple("VIEW_PRODUCT", "p5", maria)) }

        app.click("detail_favorite_button")
        app.waitFor("p5 in the favourites") { favorite("p5") == (true to true) }
        // Once p5 is a favourite, the button's description switches to the remove label.
        assertTrue(app.node("product_detail_p5").texts().contains("Remover dos favoritos"))
        app.click("detail_favorite_button")
        app.waitFor("p5 out of the favourites") { favorite("p5") == (false to false) }

        val offer = "https://shopee.com.br/product/880002/1100005"
        app.click("detail_offer_button")
        assertEquals(offer, startedView())
        app.waitFor("the click in analytics_events") { events().first() == Triple("CLICK_OFFER", "p5", maria) }
        // The click event's extraData carries the offer link that was opened.
        assertEquals(offer, runBlocking { db.analyticsDao().getRecentEvents().first() }.first().extraData)

        // With no app to open the link, its address shows in a Toast.
        shadowOf(app.activity.application).checkActivities(true)
        // With checkActivities(true), Robolectric throws when no activity resolves the intent, so
        // this second click takes the app's fallback path that shows the Toast.
        app.click("detail_offer_button")
        assertEquals("Abrindo link: $offer", ShadowToast.getTextOfLatestToast())
        // The failed open is still logged as a click, which makes two in total.
        app.waitFor("the second click") { events().count { it.first == "CLICK_OFFER" } == 2 }
    }

    @Test
    fun favouritesAreListedInTheDisplayModesAndTheEmptyStateOpensCatalogue() {
        start()
        app.click("nav_favorites")
        app.waitFor("the empty favourites") { app.hasTag("favorites_empty_state") }
        app.click("favorites_explore_button")
        app.waitFor("the catalogue") { app.hasTag("catalog_search_input") && app.hasTag("favorite_button_p6") }
        app.click("favorite_button_p6")
        app.click("favorite_button_p4")
        app.waitFor("p6 and p4 in the favourites") { favorite("p6") == (true to true) && favorite("p4") == (true to true) }
        // A guest profile's favourite is its own, not Maria's.
        runBlocking {
            // Written straight into Room, so the favourites screen has to filter by the signed-in
            // user and show only Maria's two products.
            db.userDao().insertUser(UserEntity("guest", "Visitante", "", "user", 0, 0, isGuest = true))
            db.favoriteDao().insertFavorite(FavoriteEntity("fav_guest", "guest", "p7"))
        }

        app.click("nav_favorites")
        app.waitForText("2 produtos salvos")
        assertTrue(app.hasTag("product_card_p6") && app.hasTag("product_card_p4") && !app.hasTag("product_card_p7"))
        assertEquals(183f, app.node("product_card_p6").boundsInRoot.width, 1f) // two grid columns
        app.click("view_mode_list")
        // In list mode one card fills the row, about 379 wide against about 183 in the grid, with
        // a tolerance of 1.
        assertEquals(379f, app.node("product_card_p6").boundsInRoot.width, 1f)

        app.click("favorite_button_p6")
        // Removing p6 from the favourites screen updates the count to the singular form and clears
        // p6 in both stores.
        app.waitFor("p6 out of the favourites") { app.hasText("1 produto salvo") && favorite("p6") == (false to false) }
        app.click("favorite_button_p4")
        app.waitFor("the empty favourites") { app.hasTag("favorites_empty_state") && favorite("p4") == (false to false) }
    }

    @Test
    fun cardShowsTheImageFileElseAPlaceholder() {
        start()
        // Before any image exists, p7's card shows the placeholder.
        assertTrue(app.node("product_card_p7").holds("product_image_placeholder"))
        val file = File(app.activity.filesDir, "p7.png")
        file.outputStream().use {
            // Writes an 8×8 magenta PNG into the app's files directory for the card to load.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val dao = db.productDao()
        runBlocking { dao.insertProduct(dao.getProductById("p7")!!.copy(imageUrl = "file://${file.path}")) }
        app.waitFor("p7's image") { !app.node("product_card_p7").holds("product_image_placeholder") }
        // Only p7's image changed, so p3 keeps its placeholder.
        assertTrue(app.node("product_card_p3").holds("product_image_placeholder"))
    }
}

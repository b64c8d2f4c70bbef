package com.example

import com.example.data.local.AppDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.STAND_IN_KEY

/**
 * At start and on every onResume the catalogue (products and categories) is copied from
 * Supabase into Room, matching local rows by id and then by Shopee item id, without duplicates.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CatalogSyncTest {
    private val app = AppHarness()
    private val db get() = AppDatabase.getInstance(app.activity)

    @After
    fun tearDown() = app.close()

    private fun products() = runBlocking { db.productDao().getAllProductsList() }.associateBy { it.id }

    /** A write to the stand-in's REST API as the admin, as the admin panel on another device would. */
    private fun adminWrite(method: String, path: String, json: String) {
        fun send(path: String, token: String, method: String, body: String) = OkHttpClient().newCall(
            Request.Builder().url(app.stand.url + path).header("apikey", STAND_IN_KEY).header("Authorization", "Bearer $token")
                .method(method, body.toRequestBody("application/json".toMediaType())).build()
        ).execute().use { assertTrue("$method $path", it.isSuccessful); it.body!!.string() }
        val login = send("/auth/v1/token?grant_type=password", STAND_IN_KEY, "POST",
            """{"email":"admin@kittycasa.test","password":"admin123"}""")
        send(path, JSONObject(login).getString("access_token"), method, json)
    }

    @Test
    fun catalogueIsCopiedAtStartAndOnResumeMatchedAndDeduplicated() {
        app.launch()
        app.login("maria@kittycasa.test", "senha123")
        // A sync writes the products first, then the categories.
        fun categories() = runBlocking { db.categoryDao().getActiveCategories().first() }
        app.waitFor("the seeded catalogue in Room") { categories().size == 6 }
        assertEquals(setOf("p1", "p2", "p3", "p4", "p5", "p6", "p7"), products().keys)
        val p3CreatedAt = products()["p3"]!!.createdAt

        // Changed in Supabase: a renamed product, an archived one, one whose id changed (same Shopee
        // item), a new category, and two new rows carrying the same Shopee item (the first one wins).
        adminWrite("PATCH", "/rest/v1/products?id=eq.p2", """{"name":"Potes Herméticos Premium"}""")
        adminWrite("PATCH", "/rest/v1/products?id=eq.p4", """{"is_archived":true,"status":"ARCHIVED"}""")
        adminWrite("PATCH", "/rest/v1/products?id=eq.p3", """{"id":"p3b","name":"Manta de Sofá XL"}""")
        adminWrite("POST", "/rest/v1/categories", """{"id":"cat_jardim","name":"Jardim","display_order":7}""")
        adminWrite("POST", "/rest/v1/products", """[
            {"id":"p9","name":"Regador Gatinho","current_price":39.9,"category":"Jardim","offer_url":"https://shopee.com.br/product/1/1199999","shopee_item_id":"1199999"},
            {"id":"p10","name":"Regador Gatinho (cópia)","current_price":35.0,"category":"Jardim","offer_url":"https://shopee.com.br/product/1/1199999","shopee_item_id":"1199999"}]""")

        app.controller.pause().resume()
        app.waitFor("the changes in Room") { categories().any { it.name == "Jardim" } }
        val local = products()
        assertEquals(setOf("p1", "p2", "p3", "p4", "p5", "p6", "p7", "p9"), local.keys)
        assertEquals("Manta de Sofá XL" to p3CreatedAt, local["p3"]!!.name to local["p3"]!!.createdAt)
        assertEquals("Regador Gatinho" to 39.9, local["p9"]!!.name to local["p9"]!!.currentPrice)
        assertEquals(true, local["p4"]!!.isArchived)
        assertEquals("Potes Herméticos Premium", local["p2"]!!.name)
        assertNull(local["p10"])

        // The catalogue shows the synced rows.
        app.click("nav_catalog")
        app.type("catalog_search_input", "Regador")
        app.waitForText("Regador Gatinho")
        app.type("catalog_search_input", "Luminária")
        app.waitFor("the archived product gone") { app.hasTag("catalog_empty_state") }
    }
}

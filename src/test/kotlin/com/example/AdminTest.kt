package com.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.example.data.backend.AdminBackendService
import com.example.data.backend.ManualProductProvider
import com.example.data.backend.SupabaseCatalogService
import com.example.data.backend.SupabaseUserResponse
import com.example.data.local.AppDatabase
import com.example.data.local.entity.CategoryEntity
import com.example.data.local.entity.ProductEntity
import com.example.ui.KittyCasaViewModel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.SupabaseStandIn

/**
 * The admin panel reached from the profile, its dashboard, product and category
 * writes (each to Supabase and Room, seen in the catalogue), and the admin-token checks.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdminTest {
    private val app = AppHarness()
    /**
     * This is a getter rather than a stored val because app.activity reads a lateinit controller
     * that only launch() sets. Reading it when the class is constructed would throw, and it would
     * also miss the database instance that the launched activity creates.
     */
    private val db get() = AppDatabase.getInstance(app.activity)

    @After
    fun tearDown() = app.close()

    /**
     * The first wait makes sure the profile shows the admin role before its entry is clicked. The
     * second makes sure the panel is open before callers use its tabs.
     */
    private fun openAdmin() {
        app.click("nav_profile")
        app.waitForText("Administrador(a)")
        app.click("profile_admin_entry")
        app.waitForText("Painel administrativo")
    }

    /** The number on the dashboard card with this label. */
    private fun figure(label: String) = app.texts().let { it[it.lastIndexOf(label) - 1] }

    private fun row(table: String, id: String) = app.stand.rows(table).firstOrNull { it["id"] == id }
    /**
     * Blocks the test thread on a direct Room read; null means Room has no product with that id.
     */
    private fun product(id: String) = runBlocking { db.productDao().getProductById(id) }
    /**
     * Takes only the first emission of the admin category query and searches it by id; null when
     * the category is missing.
     */
    private fun category(id: String) = runBlocking { db.categoryDao().getAllCategoriesAdmin().first() }.firstOrNull { it.id == id }

    /** Scrolls the admin list (top first, then down) until the tagged node is composed. */
    private fun scrollTo(tag: String) {
        // The first pass scrolls by a huge negative amount so the search always starts from the
        // top of the list. The tag is not checked on that pass because step is still negative.
        var step = -100000f
        // Allows one jump to the top plus up to 29 downward steps of 400 px, about 11,600 px in
        // all.
        repeat(30) {
            // From the second pass on, the loop stops as soon as the tag is present, before
            // scrolling any further.
            if (step > 0 && app.hasTag(tag)) return
            // Treats the last node with a vertical scroll range in nodes()'s order as the list,
            // and calls its ScrollBy action directly.
            app.nodes().last { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
                .config[SemanticsActions.ScrollBy].action!!(0f, step)
            // Lets the scroll settle and the newly reached items compose before the next check.
            app.advance(300)
            step = 400f
        }
        // If 30 passes never find the tag, node() throws an AssertionError that lists the screen's
        // texts.
        app.node(tag)
    }

    @Test
    fun dashboardShowsTheFiguresAndRefreshes() {
        app.launch()
        app.login("admin@kittycasa.test", "admin123")
        app.click("nav_catalog")
        app.waitFor("the catalogue") { app.hasTag("offer_button_p7") }
        app.click("offer_button_p7")
        // The offer click reaches Room asynchronously. Polling the analytics total first keeps the
        // dashboard from opening while the count still reads 0.
        app.waitFor("the click stored") { runBlocking { db.analyticsDao().getTotalOfferClicks() } == 1 }
        openAdmin()
        app.waitForText("Mais clicados")
        // figure takes the text just before the label's last occurrence, so this reads the count
        // shown above "Cliques em ofertas".
        assertEquals("1", figure("Cliques em ofertas"))
        assertEquals("0", figure("Arquivados"))
        // Compared with Room's own count rather than a fixed number, so the check follows the
        // seeded catalogue.
        assertEquals(runBlocking { db.productDao().getTotalProductsCount() }.toString(), figure("Produtos"))
        // The single recorded click puts one product first in the ranking, with the singular "1
        // clique".
        assertTrue(app.texts().containsAll(listOf("1. Vaso de Cerâmica Minimalista", "1 clique")))

        app.click("admin_tab_PRODUCTS")
        scrollTo("admin_archive_p1")
        app.click("admin_archive_p1")
        app.waitFor("p1 archived") { product("p1")!!.isArchived }
        app.click("admin_tab_DASHBOARD")
        // Switching tabs does not recompute the figures; the archive only shows up after an
        // explicit refresh.
        assertEquals("0", figure("Arquivados"))
        app.click("admin_refresh_stats")
        app.waitFor("the refreshed figures") { figure("Arquivados") == "1" }

        app.click("admin_back_to_app")
        app.waitFor("the app") { app.hasTag("nav_home") }
    }

    @Test
    fun productsAreCreatedEditedAndManaged() {
        app.launch()
        app.login("admin@kittycasa.test", "admin123")
        openAdmin()
        app.click("admin_tab_PRODUCTS")

        // Create, with an image picked from the device.
        app.click("admin_new_product")
        // Saving the empty form must stop at the name check before anything is sent.
        app.click("product_form_save")
        assertTrue(app.hasText("Informe o nome do produto."))
        app.type("product_form_name", "Almofada Gatinho")
        app.type("product_form_description", "Almofada de pelúcia.")
        // Prices are typed with a decimal comma; they must reach Supabase as 49.9 and 59.9.
        app.type("product_form_price", "49,90")
        app.type("product_form_original_price", "59,90")
        app.type("product_form_discount", "17")
        app.click("product_form_category_cat_sala")
        app.type("product_form_offer_url", "https://shopee.com.br/product/1/2")
        app.click("product_form_featured")
        // A 2000 × 1000 PNG built in memory stands for the picture on the device.
        val picture = ByteArrayOutputStream().also {
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val picked = Uri.parse("content://media/external/images/media/42")
        // Registers the bytes for the content URI, so the app's content resolver can open the
        // picked image.
        shadowOf(app.activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(picture))
        app.click("product_form_pick_image")
        // The pick button must start a GET_CONTENT request for a result. The test answers it with
        // RESULT_OK and the registered URI.
        val request = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        app.waitForText("Imagem selecionada")
        app.click("product_form_save")

        // Supabase is written first, then Room.
        app.waitFor("the new product in Supabase and Room") {
            app.stand.rows("products").any { it["name"] == "Almofada Gatinho" && product(it["id"] as String) != null }
        }
        val remote = app.stand.rows("products").first { it["name"] == "Almofada Gatinho" }
        // Prices come back as Double and the discount as Long. The category is stored by name,
        // "Sala", chosen through the cat_sala chip.
        assertEquals(listOf(49.9, 59.9, 17L, "Sala", true), listOf(remote["current_price"], remote["old_price"], remote["discount"], remote["category"], remote["featured"]))
        val created = product(remote["id"] as String)!!
        assertTrue(created.imageUrl.startsWith("file://"))
        assertEquals(created.imageUrl, remote["image_url"])
        val stored = File(created.imageUrl.removePrefix("file://")).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The saved file is 1280 × 640, the same 2:1 ratio as the 2000 × 1000 source.
        assertEquals(1280 to 640, stored.width to stored.height)

        // Edit.
        scrollTo("admin_edit_p1")
        app.click("admin_edit_p1")
        app.waitForText("Editar produto")
        app.type("product_form_name", "Jogo de Panelas Rosa")
        app.type("product_form_price", "179,90")
        app.click("product_form_save")
        // Supabase is checked first, then Room, each with its own poll.
        app.waitFor("p1 edited in Supabase") { row("products", "p1")!!["name"] == "Jogo de Panelas Rosa" }
        assertEquals(179.9, row("products", "p1")!!["current_price"])
        app.waitFor("p1 edited in Room") { product("p1")!!.name == "Jogo de Panelas Rosa" }

        // Only the offer link, from the edit form.
        scrollTo("admin_edit_p2")
        app.click("admin_edit_p2")
        // The trailing space must be trimmed before the link is stored in either place.
        app.type("product_form_offer_url", "https://shopee.com.br/product/9/9 ")
        // This button saves only the link; the form is then closed with Cancelar rather than
        // saved.
        app.click("product_form_update_offer_url")
        app.waitFor("p2's link") { row("products", "p2")!!["offer_url"] == "https://shopee.com.br/product/9/9" }
        app.waitFor("p2's link in Room") { product("p2")!!.offerUrl == "https://shopee.com.br/product/9/9" }
        app.clickText("Cancelar")

        // Featured, deactivated, archived and back, deleted after a confirmation.
        scrollTo("admin_featured_p2")
        app.click("admin_featured_p2")
        app.waitFor("p2 featured") { row("products", "p2")!!["featured"] == true && product("p2")!!.featured }
        scrollTo("admin_active_p3")
        app.click("admin_active_p3")
        app.waitFor("p3 hidden") { row("products", "p3")!!["is_active"] == false && !product("p3")!!.isActive }
        scrollTo("admin_archive_p4")
        app.click("admin_archive_p4")
        app.waitFor("p4 archived") { row("products", "p4")!!["is_archived"] == true && product("p4")!!.isArchived }
        // Scrolls again from the top instead of assuming the archive button is still composed
        // where it was.
        scrollTo("admin_archive_p4")
        app.click("admin_archive_p4")
        app.waitFor("p4 back") { row("products", "p4")!!["is_archived"] == false && !product("p4")!!.isArchived }
        scrollTo("admin_delete_p5")
        app.click("admin_delete_p5")
        assertTrue(app.hasText("Excluir produto?"))
        // Opening the confirmation dialog must not delete anything yet.
        assertTrue(row("products", "p5") != null)
        app.click("confirm_delete_button")
        app.waitFor("p5 deleted") { row("products", "p5") == null && product("p5") == null }

        app.click("admin_back_to_app")
        app.click("nav_catalog")
        app.waitForText("Almofada Gatinho")
        assertTrue(app.hasText("6 produtos")) // 7 seeded + 1 new - 1 hidden - 1 deleted
        assertTrue(app.hasText("Jogo de Panelas Rosa"))
        assertFalse(app.hasText("Manta de Sofá em Tricô"))
        assertFalse(app.hasText("Jogo de Toalhas de Banho"))
        // The card shows the stored picture (an Image named after the product), not the placeholder.
        app.waitFor("the new product's picture") {
            app.nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Almofada Gatinho") == true }
        }
    }

    @Test
    fun categoriesAreCreatedEditedAndDeleted() {
        app.launch()
        app.login("admin@kittycasa.test", "admin123")
        openAdmin()
        app.click("admin_tab_CATEGORIES")

        app.click("admin_new_category")
        app.type("category_form_name", "Jardim")
        // A non-numeric order is refused with a message and nothing is saved.
        app.type("category_form_order", "sete")
        app.click("category_form_save")
        assertTrue(app.hasText("A ordem deve ser um número."))
        app.type("category_form_order", "0")
        app.click("category_form_save")
        app.waitFor("the new category in Supabase and Room") {
            app.stand.rows("categories").any { it["name"] == "Jardim" && category(it["id"] as String) != null }
        }
        val id = app.stand.rows("categories").first { it["name"] == "Jardim" }["id"] as String
        // The order typed as "0" is stored as the integer 0.
        assertEquals(0, category(id)!!.displayOrder)

        app.click("admin_edit_category_cat_banheiro")
        app.type("category_form_name", "Banheiro e Lavabo")
        app.click("category_form_save")
        app.waitFor("the edit in Supabase and Room") {
            row("categories", "cat_banheiro")!!["name"] == "Banheiro e Lavabo" && category("cat_banheiro")!!.name == "Banheiro e Lavabo"
        }

        // Category deletion happens on a single click; no confirmation step is expected.
        app.click("admin_delete_category_cat_cozinha")
        app.waitFor("the deletion") { row("categories", "cat_cozinha") == null && category("cat_cozinha") == null }

        app.click("admin_back_to_app")
        app.click("nav_catalog")
        // The new category leads the chips (order 0); the deleted one is gone.
        app.waitFor("the catalogue's chips") { app.hasTag("category_chip_Jardim") }
        assertTrue(app.hasTag("category_chip_Banheiro e Lavabo"))
        assertFalse(app.hasTag("category_chip_Cozinha"))
    }

    @Test
    fun adminWritesAndTheAccountResetNeedAnAdminToken() {
        app.launch()
        app.login("maria@kittycasa.test", "senha123")
        // Reaches the repository through the activity's view model, so the calls below share the
        // app's signed-in session.
        val repository = ViewModelProvider(app.activity)[KittyCasaViewModel::class.java].repository
        val mariaToken = repository.currentSession.value!!.token

        val product = ProductEntity(id = "px", name = "Intrusa", imageUrl = "", currentPrice = 1.0, category = "Sala", offerUrl = "https://x.test")
        // saveProduct returns a Result; for a non-admin token it fails with a SecurityException
        // carrying this message.
        val refused = runBlocking { repository.saveProduct(product) }.exceptionOrNull()
        assertTrue(refused is SecurityException)
        assertEquals("Acesso negado. Apenas administradores podem salvar produtos.", refused!!.message)
        val refusedCategory = runBlocking { repository.saveCategory(CategoryEntity(id = "cat_x", name = "Intrusa")) }.exceptionOrNull()
        assertEquals("Acesso negado.", refusedCategory!!.message)
        assertNull(row("products", "px") ?: product("px"))
        assertNull(row("categories", "cat_x") ?: category("cat_x"))
        // The admin product listing gives a non-admin token an empty list rather than a failure.
        assertEquals(emptyList<ProductEntity>(), runBlocking { repository.adminBackendService.observeAllProductsAdmin(mariaToken).first() })
        // A blank is_admin in the app metadata is not an admin flag.
        assertFalse(repository.authService.isServerAdminUser(SupabaseUserResponse(id = "u", app_metadata = mapOf("is_admin" to ""))))

        // The reset refuses the non-admin token, and Room's user table keeps its one account.
        val resetByMaria = runBlocking { repository.adminBackendService.resetTestUserAccounts(mariaToken) }
        assertEquals("Acesso negado. Apenas administradores autorizados.", resetByMaria.exceptionOrNull()?.message)
        assertEquals(1, runBlocking { db.userDao().getUserCount() })

        // Signing out and back in keeps the same activity, so the repository fetched above now
        // holds the admin session.
        app.click("nav_profile")
        app.click("profile_sign_out")
        app.waitFor("the sign-in screen") { app.hasTag("auth_submit_button") }
        app.login("admin@kittycasa.test", "admin123")
        val adminToken = repository.currentSession.value!!.token
        // After the admin reset, Room has no users, no active session and no settings.
        // currentSession must still be non-null here, because its userId is read for the settings
        // lookup.
        assertTrue(runBlocking { repository.adminBackendService.resetTestUserAccounts(adminToken) }.isSuccess)
        runBlocking {
            assertEquals(0, db.userDao().getUserCount())
            assertNull(db.sessionDao().getLatestActiveSession())
            assertNull(db.userSettingsDao().getSettingsForUser(repository.currentSession.value!!.userId))
        }
    }

    @Test
    fun adminWritesThatSupabaseDoesNotTakeReportAFailureAndLeaveRoomAsItWas() {
        app.launch()
        app.login("admin@kittycasa.test", "admin123")
        val repository = ViewModelProvider(app.activity)[KittyCasaViewModel::class.java].repository
        val token = repository.currentSession.value!!.token
        // The catalogue service points at a Supabase that is down; the admin check still reaches the stand-in.
        val offline = SupabaseCatalogService(supabaseUrl = SupabaseStandIn().start().let { down -> down.url.also { down.stop() } })
        // These fresh services use the real Room database and auth service with the offline
        // catalogue, so only the Supabase step can fail. The app's own repository is left
        // untouched.
        val provider = ManualProductProvider(db, repository.authService, offline)
        val admin = AdminBackendService(db, repository.authService, provider, offline)
        app.waitFor("p1 in Room") { product("p1") != null }
        val p1 = product("p1")!!
        // Captures the fields these calls would change, so one comparison covers them all.
        fun state(p: ProductEntity?) = p?.run { listOf(name, isActive, isArchived, featured, offerUrl) }
        // The calls run one after another inside a single runBlocking, and each returns a Result
        // instead of throwing.
        val results = runBlocking {
            listOf(
                provider.saveProduct(token, p1.copy(name = "Outro nome")),
                provider.updateProductStatus(token, "p1", false),
                provider.archiveProduct(token, "p1", true),
                provider.updateProductFeatured(token, "p1", !p1.featured),
                provider.updateProductOfferUrl(token, "p1", "https://shopee.com.br/product/9/9"),
                provider.deleteProduct(token, "p1"),
                admin.saveCategory(token, CategoryEntity(id = "cat_jardim", name = "Jardim")),
                admin.deleteCategory(token, "cat_cozinha")
            )
        }
        // All eight results must fail with IOException.
        assertTrue(results.all { it.exceptionOrNull() is IOException })
        // Room is unchanged: p1 keeps its state, no "Jardim" category was added, and "Cozinha"
        // still exists.
        assertEquals(state(p1), state(product("p1")))
        assertNull(category("cat_jardim"))
        assertEquals("Cozinha", category("cat_cozinha")?.name)
    }
}

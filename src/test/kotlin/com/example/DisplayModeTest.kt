/*
 * Switches the catalogue between grid, compact and list cards and steps the zoom, checking the
 * shown percentage and the number of card columns after each change. Columns are counted from the
 * distinct left edges of the placed cards. The last part relaunches the app and expects list mode
 * and the last zoom level back.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Grid, list and compact cards with ProductLayoutHelper's columns, zoom in / out / reset
 * through ProductZoomLevel's levels, and the choice kept over a restart of the app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DisplayModeTest {
    private val app = AppHarness()

    @After
    fun tearDown() = app.close()

    /** Columns of the product cards placed on screen (411 dp wide: 379 dp for the cards). */
    private fun columns() = app.placedProductCards()
        .map { it.boundsInRoot.left }.distinct().size

    /**
     * The one visible text made of digits followed by "%" is the zoom level; single fails if none
     * or several show.
     */
    private fun zoom() = app.texts().single { it.endsWith("%") && it.dropLast(1).all(Char::isDigit) }

    /**
     * A mode button counts as chosen only when its toggle state is On.
     */
    private fun checked(tag: String) = app.node(tag).config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.On

    @Test
    fun modesAndZoomChangeTheLayoutAndSurviveARestart() {
        app.launch()
        app.login("maria@kittycasa.test", "senha123")
        app.click("nav_catalog")
        app.waitFor("the product grid") { app.hasTag("product_card_p7") }
        assertEquals("100%" to 2, zoom() to columns()) // grid: 162 dp cards
        assertTrue(checked("view_mode_grid"))

        app.click("zoom_out_button")
        app.click("zoom_out_button")
        assertEquals("75%" to 3, zoom() to columns())
        // 75% is the lowest level, so zooming out is disabled there.
        assertFalse(app.isEnabled("zoom_out_button"))

        app.click("view_mode_compact") // 118 dp cards
        assertEquals(4, columns())
        app.click("zoom_reset_button")
        assertEquals("100%" to 3, zoom() to columns())
        // From 100% three steps reach the top level, where zoom in becomes disabled.
        repeat(3) { app.click("zoom_in_button") } // 115, 125, 140
        assertEquals("140%" to 2, zoom() to columns())
        assertFalse(app.isEnabled("zoom_in_button"))

        app.click("view_mode_list")
        assertEquals(1, columns())
        // Zoom level is kept across mode changes: list mode steps down from the 140% set in
        // compact mode.
        app.click("zoom_out_button")
        assertEquals("125%", zoom())

        app.relaunch()
        app.waitFor("the restored session") { app.hasTag("nav_catalog") }
        app.click("nav_catalog")
        app.waitFor("the product list") { app.hasTag("product_card_p7") }
        assertEquals("125%" to 1, zoom() to columns())
        assertTrue(checked("view_mode_list") && !checked("view_mode_grid"))
    }
}

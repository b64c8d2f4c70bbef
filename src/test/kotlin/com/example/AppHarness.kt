package com.example

import android.content.Intent
import android.net.Uri
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.example.data.local.AppDatabase
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import stubs.STAND_IN_KEY
import stubs.SupabaseStandIn
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor

/**
 * Test helper: runs the app as MainActivity builds it against the Supabase stand-in, and reads and
 * drives the Compose screens through their semantics, as a user would.
 */
class AppHarness {
    val stand = SupabaseStandIn().start()
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    init {
        System.setProperty("kittycasa.supabase.url", stand.url)
        // The database singleton belongs to the previous test's application.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        resetComposeUiDispatcher()
    }

    /**
     * Compose's AndroidUiDispatcher.Main keeps the first test's Choreographer (and its pending-frame
     * flags), but Robolectric gives each test a new one, so a later test in the same JVM would never
     * compose a frame: point it at this test's Choreographer and let its queued work be dispatched again.
     */
    private fun resetComposeUiDispatcher() {
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun set(o: Any, field: String, value: Any?) = o.javaClass.getDeclaredField(field).apply { isAccessible = true }.set(o, value)
        set(ui, "choreographer", Choreographer.getInstance())
        set(ui.frameClock, "choreographer", Choreographer.getInstance())
        set(ui, "scheduledFrameDispatch", false)
        set(ui, "scheduledTrampolineDispatch", false)
    }

    /** Starts MainActivity (optionally from a link) and waits until the splash has ended. */
    fun launch(link: String? = null): AppHarness {
        val intent = Intent(Intent.ACTION_MAIN).setClassName("com.example", "com.example.MainActivity")
        link?.let { intent.action = Intent.ACTION_VIEW; intent.data = Uri.parse(it) }
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // The splash's steps take about 1.2 s, then its fade-out.
        advance(2500)
        return this
    }

    fun openLink(link: String) {
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        advance(300)
    }

    fun close() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        stand.stop()
    }

    /** Runs the main looper (frames, animations) for the given time. */
    fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
            left -= 50
        }
    }

    /** Waits, letting the network threads and the main looper run, until the condition holds. */
    fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            advance(100)
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("Timed out waiting for $what. Screen: ${texts()}")
    }

    fun waitForText(text: String) = waitFor("\"$text\"") { hasText(text) }

    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every semantics node on screen, dialogs and sheets included. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun nodes(): List<SemanticsNode> = roots().flatMap { composeRoots(it) }.flatMap {
        // Nothing draws under Robolectric, so the layout that semantics read is brought up to date here.
        it.measureAndLayoutForTest()
        it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
    }

    fun texts(): List<String> = nodes().flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)
    }

    fun hasText(text: String) = texts().any { it.contains(text) }

    fun hasTag(tag: String) = nodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    fun node(tag: String): SemanticsNode = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
        ?: throw AssertionError("No node tagged $tag. Screen: ${texts()}")

    fun isEnabled(tag: String) = node(tag).config.getOrNull(SemanticsProperties.Disabled) == null

    /** The product cards laid out on screen. */
    fun placedProductCards() =
        nodes().filter { it.layoutInfo.isPlaced && it.config.getOrNull(SemanticsProperties.TestTag).orEmpty().startsWith("product_card_") }

    fun isSelected(tag: String) = node(tag).config.getOrNull(SemanticsProperties.Selected) == true

    fun click(tag: String) = clickNode(node(tag))

    /** Clicks the nearest clickable node that holds the text. */
    fun clickText(text: String) {
        val holder = nodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            ?: throw AssertionError("No text \"$text\". Screen: ${texts()}")
        var n: SemanticsNode? = holder
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        clickNode(n ?: throw AssertionError("\"$text\" is not clickable"))
    }

    private fun clickNode(n: SemanticsNode) {
        val action = n.config.getOrNull(SemanticsActions.OnClick)?.action
            ?: throw AssertionError("Node ${n.config.getOrNull(SemanticsProperties.TestTag)} has no click action")
        action()
        advance(400)
    }

    fun type(tag: String, text: String) {
        node(tag).config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        advance(100)
    }

    /** Signs in through AuthScreen and waits for the main screen. */
    fun login(email: String, password: String) {
        type("auth_email_input", email)
        type("auth_password_input", password)
        click("auth_submit_button")
        waitFor("the main screen") { hasTag("nav_home") }
    }

    /** Ends the activity and starts a new one on the same app data (a new start of the app). */
    fun relaunch(link: String? = null): AppHarness {
        controller.pause().stop().destroy()
        return launch(link)
    }

    /** Calls the stand-in's auth API with a user's token, as another client would; the HTTP status. */
    fun authStatus(method: String, path: String, token: String): Int = OkHttpClient().newCall(
        Request.Builder().url(stand.url + path).header("apikey", STAND_IN_KEY).header("Authorization", "Bearer $token")
            .method(method, if (method == "GET") null else "{}".toRequestBody("application/json".toMediaType())).build()
    ).execute().use { it.code }
}

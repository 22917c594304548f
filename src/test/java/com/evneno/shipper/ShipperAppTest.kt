/*
 * Serves as the base class for the UI tests. Before each test it starts a fresh bridge server and
 * points the app at it through a system property. It then offers helpers to seed and read
 * documents, launch the activity, find nodes by text, type, choose, and answer gallery and camera
 * requests. Node lookups retry for up to ten seconds, so tests can act right after a tap. Teardown
 * can draw the final screen, closes the activity if one was launched, and stops the bridge.
 */
package com.evneno.shipper

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import bridge.BridgeServer
import java.io.File
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * MainActivity under Robolectric against the bridge stand-in of stubs/, driven by taps and typing.
 * Each test gets an empty stand-in; set -Dshipper.screenshot=<png> (with
 * -Drobolectric.graphicsMode=NATIVE) to draw the last screen of each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ShipperAppTest {
    /**
     * Hosts no content of its own and attaches to the activity that launch starts.
     */
    @get:Rule val rule = createEmptyComposeRule()
    lateinit var bridge: BridgeServer
    lateinit var scenario: ActivityScenario<MainActivity>
    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun startBridge() {
        // Reading the lazy value installs the URL handler factory once per JVM, which matters
        // because setURLStreamHandlerFactory throws if called a second time.
        androidHttp
        bridge = BridgeServer()
        // Set before any launch, so the property holds this test's server address when the
        // activity starts.
        System.setProperty("shipper.bridgeUrl", bridge.url)
    }

    @After fun stopBridge() {
        // The screenshot is taken first, while the activity is still open.
        System.getProperty("shipper.screenshot")?.let { screenshot(it) }
        // Tests that never call launch have no scenario, so closing it is guarded.
        if (::scenario.isInitialized) scenario.close()
        bridge.stop()
    }

    fun seed(path: String, vararg values: Pair<String, Any>) = bridge.patch(path, JSONObject(values.toMap()))

    /**
     * Reads the field as an object and returns the value under its first key as text, so 12.5
     * reads "12.5" and true reads "true". A missing document or field gives null.
     */
    fun field(path: String, key: String): String? = bridge.fields(path)?.optJSONObject(key)?.let { value ->
        value.keys().next().let { value.get(it).toString() }
    }

    /** Opens the app, signed in as userId when given, and switches it to English. */
    fun launch(userId: String? = null) {
        // Uses commit rather than apply, so the session is on disk before the activity starts.
        if (userId != null) context.getSharedPreferences("shipper-session", Context.MODE_PRIVATE).edit().putString("userId", userId).commit()
        // Android starts the manifest's providers with the app; Robolectric leaves that to the test.
        val provider = ComponentName(context, FileProvider::class.java)
        // Built from the manifest's provider info, so FileProvider knows its authority and paths
        // when the app asks for a content Uri.
        Robolectric.buildContentProvider(FileProvider::class.java).create(context.packageManager.getProviderInfo(provider, PackageManager.GET_META_DATA))
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Every launch switches to English, so tests match English labels.
        tap("English")
    }

    fun waitFor(text: String, substring: Boolean = false) {
        // On timeout, the failure carries a dump of the whole semantics tree, showing what was on
        // screen instead.
        runCatching { rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() } }
            .onFailure { throw AssertionError("No '$text' on screen:\n" + rule.onAllNodes(isRoot()).onFirst().printToString(), it) }
    }

    fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000, condition)

    /** The first node that matches, scrolled into view where the screen scrolls. */
    fun node(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        waitUntil {
            // Each round tries to scroll the scrollable node to the match, because a lazy list
            // does not compose off-screen items. When there is no single scrollable node the
            // scroll fails, and a plain lookup decides.
            val scrolled = runCatching { rule.onNode(hasScrollAction()).performScrollToNode(matcher) }.isSuccess
            scrolled || rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
        }
        // Scrolls the chosen node into view where possible; a node that cannot be scrolled to is
        // returned as it is.
        return rule.onAllNodes(matcher).onFirst().also { runCatching { it.performScrollTo() } }
    }

    fun node(text: String, substring: Boolean = false) = node(hasText(text, substring))

    fun tap(text: String) { node(text).performClick() }

    /** Types into the first empty field with this label. */
    fun type(label: String, value: String) {
        // Matching only empty editable fields lets repeated labels be filled in order, so the next
        // type with the same label lands in the next empty field.
        val empty = SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString(""))
        node(hasText(label) and hasSetTextAction() and empty).performTextInput(value)
    }

    fun choose(label: String, option: String) {
        tap(label)
        // The option is clicked right away with onNodeWithText, which fails if the text appears
        // zero or several times.
        rule.onNodeWithText(option).performClick()
    }

    /** A small PNG in the app's cache, as a gallery or the camera would hand it over. */
    fun image(name: String): File = File(context.cacheDir, name).apply {
        // An 8×8 ARGB bitmap compressed to PNG at quality 100; each call overwrites the file with
        // the same name.
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Answers the activity the app started last (gallery or camera) with RESULT_OK. */
    fun answerPicker(result: Intent? = null, beforeAnswer: (Intent) -> Unit = {}): Intent {
        // Lets the click that starts the picker settle, so the started intent has been recorded.
        rule.waitForIdle()
        lateinit var started: Intent
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // Takes the most recent recorded request, and fails if the app started none.
            started = shadow.nextStartedActivityForResult.intent
            beforeAnswer(started)
            // Delivers RESULT_OK with the given data to the app's registered launcher.
            shadow.receiveResult(started, Activity.RESULT_OK, result)
        }
        rule.waitForIdle()
        return started
    }

    /**
     * The gallery answer carries a file Uri to a fresh image in the result's data.
     */
    fun pickImage(name: String) = answerPicker(Intent().setData(Uri.fromFile(image(name))))

    /** Plays the camera: writes a picture where the app's FileProvider asked for it. */
    fun takePhoto() = answerPicker { started ->
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.action)
        // Writes the image into the cache folder, named after the last segment of the EXTRA_OUTPUT
        // Uri the app supplied.
        image(started.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
    }

    companion object {
        /** On a device http:// URLs open through Android's OkHttp handler, which knows PATCH; so here too. */
        private val androidHttp by lazy {
            // Only http gets the OkHttp handler; returning null for other protocols keeps the
            // default handlers.
            URL.setURLStreamHandlerFactory { protocol -> if (protocol == "http") com.android.okhttp.HttpHandler() else null }
        }
    }

    private fun screenshot(path: String) {
        rule.waitForIdle()
        // Draws every window root, not only the activity's decor, so dialogs and popups show too;
        // roots other than the decor are shifted by their layout x and y.
        scenario.onActivity { activity ->
            val global = WindowManagerGlobal.getInstance()
            val decor = activity.window.decorView
            // The bitmap is sized to the decor view, so anything drawn beyond its bounds is cut
            // off.
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            for (view in global.viewRootNames.map { global.getRootView(it) }) {
                val params = view.layoutParams as WindowManager.LayoutParams
                canvas.save()
                if (view !== decor) canvas.translate(params.x.toFloat(), params.y.toFloat())
                view.draw(canvas)
                canvas.restore()
            }
            File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}

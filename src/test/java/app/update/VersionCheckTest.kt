/*
 * Tests the start-up version check. A temp file stands in as the version file through the
 * version.url property, and the main screen starts against it. The tests then look for the update
 * dialog and what its OK does. restoreUrl puts the property back after each test.
 */
package app.update

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import app.helper.ActivityHolder
import com.syvorio.barosem.MainActivity
import com.syvorio.barosem.R
import com.syvorio.barosem.idleFor
import com.syvorio.barosem.networkUp
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VersionCheckTest {
    /**
     * Read when each test instance is built, so restoreUrl can put back what that test changed.
     */
    private val defaultUrl = System.getProperty("version.url")

    @After
    fun restoreUrl() {
        System.setProperty("version.url", defaultUrl)
    }

    private fun serve(body: String) = File.createTempFile("version", ".json").apply {
        writeText(body)
        System.setProperty("version.url", toURI().toString())
    }

    private fun mainScreen(): MainActivity {
        networkUp()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun newerVersionAtStartOffersTheStorePage() {
        serve("""{"version":"2.0.0","message":"Please update"}""")
        val activity = mainScreen()
        // The fetch runs on an IO thread, so the main looper is idled in rounds, up to 100, until
        // the dialog appears.
        for (i in 0 until 100) {
            idleFor(50)
            if (ShadowDialog.getLatestDialog() != null) break
            Thread.sleep(20)
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Please update", dialog.findViewById<TextView>(R.id.textMessage).text)
        assertFalse(shadowOf(dialog).isCancelable)
        // OK must dismiss the dialog, open the store page in the store app, and finish the
        // activity.
        dialog.findViewById<Button>(R.id.btnOk).performClick()
        assertFalse(dialog.isShowing)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.syvorio.barosem", intent.dataString)
        assertEquals("com.android.vending", intent.`package`)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun onlyAHigherThreePartVersionShowsTheDialog() {
        val holder = ActivityHolder(mainScreen())
        // Order matters here: getLatestDialog keeps the last dialog shown, so the only true case
        // comes last and every earlier case must show none.
        for ((version, shown) in listOf("1.3.5" to false, "1.2.9" to false, "1.4" to false, "1.3.6" to true)) {
            // Calls VersionCheck directly, skipping the fetch, so each version is judged on its
            // own.
            VersionCheck(org.json.JSONObject("""{"version":"$version","message":"m"}"""), holder, null).invoke(null, null)
            idleFor(0)
            assertEquals(version, shown, ShadowDialog.getLatestDialog() != null)
        }
    }

    @Test
    fun missingOrBadVersionFileSkipsTheCheck() {
        val activity = mainScreen()
        // Both a file without "version" and a body that is not JSON must be absorbed by start's
        // catch.
        for (body in listOf("""{"message":"m"}""", "not json")) {
            serve(body)
            runBlocking { ActivityHolder(activity).start() }
        }
        // A missing file makes the fetch itself fail, the third path through the same catch.
        System.setProperty("version.url", File("/nonexistent/version.json").toURI().toString())
        runBlocking { ActivityHolder(activity).start() }
        idleFor(0)
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(activity.isFinishing)
    }
}

/*
 * Drives MainActivity under Robolectric through its start, offline alert, rotation, lifecycle
 * events, link and dialog handling and the JavaScript bridge. The top-level networkUp and idleFor
 * are shared, and OcrActivityTest imports idleFor. Most tests go through start, which reports a
 * network before the activity is built. The bridge test calls each bridge method on a separate
 * thread and then runs the main looper, so that what the call posted takes effect before the
 * assertions.
 */
package com.syvorio.barosem

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.bridge.MainWebViewClient
import app.bridge.WebAppInterface
import app.update.AlertChromeClient
import com.syvorio.barosem.view.ProfessorKActivity
import com.syvorio.barosem.view.ocr.OcrActivity
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

// Reports a validated network, as a phone online would.
fun networkUp() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/**
 * Moves the main looper's clock on by ms and runs everything due by then; idleFor(0) runs only
 * what is already due.
 */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun start(): MainActivity {
        // This must come before the build: offline, the activity shows its alert and loads
        // nothing, as the second test checks.
        networkUp()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idleFor(0) }
    }

    @Test
    @Config(shadows = [DebugSwitch::class])
    fun startLoadsFrontPageWithUserAgentBridgeAndClients() {
        val activity = start()
        // false rather than null shows the activity itself switched page debugging off; this needs
        // the DebugSwitch shadow set in @Config.
        assertEquals(false, DebugSwitch.enabled)
        val url = shadowOf(activity.webView).lastLoadedUrl
        assertTrue(url, Regex("https://front\\.example/\\?LOCALE=[a-z]+&LAUNCH_TYPE=GM_APP&CHN_CD=BRS1000").matches(url))
        // The UUID sits in the DEFAULT preferences; a second activity gets the same value, so it
        // is made once and then reused.
        val uuid = activity.getSharedPreferences("DEFAULT", 0).getString("UUID", null)
        assertEquals(uuid, activity.uuid)
        assertEquals(uuid, Robolectric.buildActivity(MainActivity::class.java).setup().get().uuid)
        for (view in listOf(activity.mWebView, activity.mWebViewPopup)) {
            val agent = view.settings.userAgentString
            // The user agent ends with the package, version 1.3.5, channel BRS1000, a
            // country_language pair and a signed whole number, after the MATHPID_ANDROID marker.
            assertTrue(agent, Regex(".*;MATHPID_ANDROID;[^;]+;com\\.syvorio\\.barosem;1\\.3\\.5;BRS1000;[A-Z]*_[a-z]+;-?\\d+$").matches(agent))
            assertTrue(view.settings.javaScriptEnabled)
            assertTrue(shadowOf(view).getJavascriptInterface("aicalculator") is WebAppInterface)
            assertTrue(view.webViewClient is MainWebViewClient)
            assertTrue(view.webChromeClient is AlertChromeClient)
            // true means the long press is consumed on both views.
            assertTrue(shadowOf(view).onLongClickListener!!.onLongClick(view))
        }
        // Log tags carry the caller's class and source line, in the form MainActivity:<line>:app.
        assertTrue(ShadowLog.getLogs().any { Regex("MainActivity:\\d+:app").matches(it.tag) && it.msg.startsWith("getFrontDev") })
        assertEquals(View.VISIBLE, activity.layoutSplash.visibility)
        // The test waits 5.3 s of wall clock rather than looper time, then runs what was posted
        // and expects the splash gone.
        Thread.sleep(5300)
        idleFor(0)
        assertEquals(View.INVISIBLE, activity.layoutSplash.visibility)
    }

    @Test
    fun withoutNetworkTheAlertShowsAndOkClosesTheScreen() {
        // There is no networkUp here, so the activity starts offline.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(controller.get().getString(R.string.webview_error_internet), dialog.findViewById<TextView>(R.id.textMessage).text)
        assertNull(shadowOf(controller.get().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // A pause, state save and resume between showing and clicking checks that the alert
        // outlives them and that its OK still closes the screen.
        controller.pause().saveInstanceState(Bundle()).resume()
        dialog.findViewById<Button>(R.id.btnOk).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun orientationChangeMovesThePopupAndReleasesTheLockLater() {
        val activity = start()
        val landscape = Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        activity.onConfigurationChanged(landscape)
        // Rotation locks the orientation at once and moves the popup to the right edge (bias 1).
        // After 2 s of looper time the lock returns to SENSOR, and back in portrait the bias is 0
        // again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.requestedOrientation)
        assertEquals(1f, (activity.mWebViewPopup.layoutParams as ConstraintLayout.LayoutParams).horizontalBias)
        idleFor(2000)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.mLayout.layoutParams.height)
        activity.onConfigurationChanged(Configuration(landscape).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertEquals(0f, (activity.mWebViewPopup.layoutParams as ConstraintLayout.LayoutParams).horizontalBias)
    }

    @Test
    fun pauseAndResumeTellThePage() {
        networkUp()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val web = shadowOf(controller.get().webView)
        controller.pause()
        // lastEvaluatedJavascript keeps only the latest script, so each event is checked right
        // after its lifecycle call.
        assertTrue(web.lastEvaluatedJavascript.contains("CustomEvent('backgroundApp'"))
        controller.resume()
        assertTrue(web.lastEvaluatedJavascript.contains("CustomEvent('foregroundApp'"))
    }

    @Test
    fun linksStayInTheWebViewAndPageDialogsAnswerThePage() {
        val activity = start()
        activity.isFirstPage = true
        // true means the link is loaded in this same WebView, and following it clears isFirstPage.
        assertTrue(activity.webView.webViewClient.shouldOverrideUrlLoading(activity.webView, "https://front.example/next"))
        assertEquals("https://front.example/next", shadowOf(activity.webView).lastLoadedUrl)
        assertFalse(activity.isFirstPage)
        // Robolectric's JsResult records a cancel instead of answering the receiver
        for ((button, confirmed) in listOf(-1 to true, -2 to false)) {
            var answer: Boolean? = null
            val result = JsResult { answer = it.result }
            activity.webView.webChromeClient!!.onJsConfirm(activity.webView, "", "sure?", result)
            // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE: OK confirms the
            // page's JsResult, while Cancel leaves answer null and only marks the result
            // cancelled.
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
            idleFor(0)
            assertEquals(if (confirmed) true else null, answer)
            assertEquals(!confirmed, shadowOf(result).wasCancelled())
        }
        var alerted = false
        // An alert has only OK, which confirms.
        activity.webView.webChromeClient!!.onJsAlert(activity.webView, "", "hi", JsResult { alerted = it.result })
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick()
        idleFor(0)
        assertTrue(alerted)
    }

    @Test
    fun bridgeCalledFromThePageThread() {
        val activity = start()
        val bridge = shadowOf(activity.webView).getJavascriptInterface("aicalculator") as WebAppInterface
        // Runs the call on a new thread, as the page's JavaScript does, waits for it, then runs
        // what it posted to the main looper.
        fun page(call: () -> Unit) = thread { call() }.join().also { idleFor(0) }

        var appId: String? = null
        page { appId = bridge.appId }
        assertEquals(activity.uuid, appId)
        page { bridge.hideSplash() }
        assertEquals(View.INVISIBLE, activity.layoutSplash.visibility)

        // openStarShop toggles the popup. The first call shows it and the close button and loads a
        // shop URL built from the three arguments, the second hides it, and the third shows it
        // again for the close button to hide.
        page { bridge.openStarShop("C1", "U2", "3") }
        assertEquals(View.VISIBLE, activity.mWebViewPopup.visibility)
        assertEquals(View.VISIBLE, activity.btnClosePopup.visibility)
        // The URL reaches the popup JSON-escaped inside evaluated script, so escaped slashes are
        // undone before the search.
        assertTrue(shadowOf(activity.mWebViewPopup).lastEvaluatedJavascript.replace("\\/", "/")
            .contains("https://shop.example/v2.0/rewardStatus?CONTRACT_NUMBER=C1&CUSTOMER_NUMBER=U2&ORDER_SEQ=3"))
        page { bridge.openStarShop("C1", "U2", "3") }
        assertEquals(View.INVISIBLE, activity.mWebViewPopup.visibility)
        page { bridge.openStarShop("C1", "U2", "3") }
        activity.btnClosePopup.performClick()
        assertEquals(View.INVISIBLE, activity.mWebViewPopup.visibility)
        assertEquals(View.INVISIBLE, activity.btnClosePopup.visibility)

        page { bridge.setFirstPage("Y"); bridge.setBackPressedOcr("m9") }
        assertTrue(activity.isFirstPage)
        assertEquals("m9", activity.pendingUrl)
        // Y sets the flag, while N clears it and also empties pendingUrl.
        page { bridge.setFirstPage("N") }
        assertFalse(activity.isFirstPage)
        assertEquals("", activity.pendingUrl)

        page { bridge.openWebBrowser("https://example.org/a") }
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://example.org/a", it.dataString)
        }
        // A null member id goes out as an empty LRN_MBR_ID extra.
        page { bridge.openOcr(null) }
        shadowOf(activity).nextStartedActivityForResult.intent.let {
            assertEquals(OcrActivity::class.java.name, it.component!!.className)
            assertEquals("", it.getStringExtra("LRN_MBR_ID"))
            assertTrue(it.hasExtra("ROTATION") && it.hasExtra("ORIENTATION"))
        }
        page { bridge.openProfessorK("p1") }
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(ProfessorKActivity::class.java.name, it.component!!.className)
            assertEquals("p1", it.getStringExtra("lrnMbrId"))
        }
        page { bridge.killApp() }
        assertTrue(activity.isFinishing)
    }
}

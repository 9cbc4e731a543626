/*
 * Checks the game screen: the page URL built from the member extra, the user agent, the "android"
 * bridge, debugging switched off, the WebView destroyed with the activity, the up arrow and the
 * hidden system bars.
 */
package com.syvorio.barosem.view

import android.content.Intent
import android.view.WindowInsets.Type.navigationBars
import android.view.WindowInsets.Type.statusBars
import androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP
import bridge.JsBridge
import com.syvorio.barosem.DebugSwitch
import com.syvorio.barosem.MainActivity
import java.util.TimeZone
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ProfessorKActivityTest {
    private fun start(i: Intent = Intent()) = Robolectric.buildActivity(ProfessorKActivity::class.java, i).setup()

    @Test @Config(shadows = [DebugSwitch::class])
    fun loadsGameWithUserAgentAndBridge() {
        val tz = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")) // +5:30 -> whole hours 5
        // The zone is restored in finally, even if start fails, so it cannot leak into other
        // tests; start reads it while it is still set.
        val c = try { start(Intent().putExtra("lrnMbrId", "m1")) } finally { TimeZone.setDefault(tz) }
        val web = shadowOf(c.get().webView)
        assertEquals("https://games.example/professork.html?langCd=KO&plyrId=m1", web.lastLoadedUrl)
        assertTrue(c.get().webView.settings.userAgentString.endsWith(";IN-APP-GAME;com.syvorio.barosem;1.3.5;BRS1000;US_en;5"))
        assertTrue(web.getJavascriptInterface("android") is JsBridge)
        assertEquals(false, DebugSwitch.enabled)
        c.destroy()
        assertTrue(web.wasDestroyCalled())
    }

    @Test fun noMemberLeavesPlayerEmpty() {
        assertTrue(shadowOf(start().get().webView).lastLoadedUrl.endsWith("&plyrId="))
    }

    // Robolectric records no start for navigateUpTo: read the up target
    @Test fun upArrowNavigatesToMain() {
        val a = start().get()
        // The up arrow is on and its parent is MainActivity; clickMenuItem returning true means
        // home was handled.
        assertEquals(DISPLAY_HOME_AS_UP, a.supportActionBar!!.displayOptions and DISPLAY_HOME_AS_UP)
        assertEquals(MainActivity::class.java.name, a.supportParentActivityIntent!!.component!!.className)
        assertTrue(shadowOf(a).clickMenuItem(android.R.id.home))
    }

    @Test fun systemBarsHiddenOnStartAndResume() {
        val c = start()
        val ic = c.get().window.insetsController!!
        val bars = statusBars() or navigationBars()
        // 0 means both bars are requested hidden. The test shows them by hand, and a pause and
        // resume must hide them again.
        assertEquals(0, ic.requestedVisibleTypes and bars)
        ic.show(bars)
        assertEquals(bars, ic.requestedVisibleTypes and bars)
        c.pause().resume()
        assertEquals(0, ic.requestedVisibleTypes and bars)
    }
}

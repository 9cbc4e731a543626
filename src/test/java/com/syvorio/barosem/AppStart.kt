/*
 * Runs the whole app as one Robolectric test that prints and asserts nothing. It fakes a validated
 * network, builds MainActivity, advances the main looper and reads the WebView's shadow. The
 * optional OCR leg calls the bridge by reflection, builds the activity the bridge started from the
 * recorded intent, answers the picker with a file and polls until the upload ends the screen.
 */
package com.syvorio.barosem

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.camera.OcrClickListener
import com.syvorio.barosem.view.ocr.OcrActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The README's start command: the app under Robolectric, network up, printing what the main screen shows.
 * With -Dstart.ocr=IMAGE it then opens the OCR screen from the bridge, picks IMAGE in the gallery, crops
 * it and prints what the OCR server at ocr.url answered.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Only the VALIDATED capability is set, on whatever network is active; without it the app
        // shows its no-internet alert and loads no page.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        println("application: ${app.javaClass.name}, version.url=${System.getProperty("version.url")}, ocr.url=${System.getProperty("ocr.url")}")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This advances the looper's clock, not real time, so work posted with a delay of up to 2
        // s runs now.
        runFor(2000)
        println("URL loaded: ${shadowOf(main.webView).lastLoadedUrl}")
        println("user agent: ${main.webView.settings.userAgentString}")
        println("bridges: ${shadowOf(main.webView).getJavascriptInterface("aicalculator")?.javaClass?.name} as \"aicalculator\"")
        println("splash: ${if (main.layoutSplash.visibility == View.VISIBLE) "shown" else "hidden"}")
        val dialog = ShadowDialog.getLatestDialog()
        println("dialog: ${dialog?.findViewById<TextView>(R.id.textMessage)?.text ?: "none"}")

        // Without the property the run stops after printing the main screen.
        val image = System.getProperty("start.ocr") ?: return
        // These are granted up front so the OCR screen opens on its camera view instead of asking.
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)
        // The call goes through reflection on whatever object is registered as "aicalculator", the
        // way the page calls it.
        shadowOf(main.webView).getJavascriptInterface("aicalculator").javaClass
            .getMethod("openOcr", String::class.java).invoke(shadowOf(main.webView).getJavascriptInterface("aicalculator"), "member")
        // Robolectric only records the start, so the recorded intent is used to build the OCR
        // activity by hand.
        val ocrIntent = shadowOf(main).nextStartedActivityForResult.intent
        val ocr = Robolectric.buildActivity(OcrActivity::class.java, ocrIntent).setup().get()
        runFor(400)
        OcrClickListener(ocr.ocrFragment, 4).onClick(null)
        val pick = shadowOf(ocr).nextStartedActivityForResult
        println("gallery asked with: ${pick.intent.action} ${pick.intent.type}")
        // The gallery request is answered with RESULT_OK and a file Uri for IMAGE.
        shadowOf(ocr).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(image))))
        runFor(100)
        println("crop screen shows: ${ocr.photoUri}")
        ocr.cameraFragment.requireView().findViewById<ImageView>(R.id.btnCrop).performClick()
        println("cropped to: ${ocr.cropUri}")
        // Each round idles the looper 100 ms and sleeps 50 ms of real time; after 100 rounds,
        // about 5 s, it gives up.
        for (i in 0 until 100) {
            if (ocr.isFinishing) break
            runFor(100)
            Thread.sleep(50)
        }
        val result = shadowOf(ocr).resultIntent
        println("OCR result: finished=${ocr.isFinishing} result_code=${result?.getStringExtra("result_code")}")
    }

    private fun Application.grantPermissions(vararg names: String) = shadowOf(this).grantPermissions(*names)

    private fun runFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

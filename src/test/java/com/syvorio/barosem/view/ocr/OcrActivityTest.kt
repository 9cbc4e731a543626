/*
 * Walks OcrActivity from permissions through picking a picture, cropping it and uploading it to a
 * MockWebServer, whose address reaches the app through the ocr.url property. Each test builds a
 * fresh screen with open, and pictures are PNGs written to the cache directory. The upload ends
 * the screen from its own thread, so tests poll isFinishing with settled before reading the result
 * intent.
 */
package com.syvorio.barosem.view.ocr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import app.camera.OcrClickListener
import app.camera.REQUEST_CODE_GALLERY
import com.syvorio.barosem.R
import com.syvorio.barosem.idleFor
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OcrActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Order matters: the result arrays passed to onRequestPermissionsResult line up with these
     * names.
     */
    private val reads = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)

    @After
    fun stop() {
        server.shutdown()
        // The property is put back after every test so the next screen does not reach this test's
        // shut server.
        System.setProperty("ocr.url", "http://127.0.0.1:9/")
    }

    private fun open(grant: Boolean = true): OcrActivity {
        if (grant) shadowOf(app).grantPermissions(*reads)
        // LRN_MBR_ID comes back as pageName and ORIENTATION as orientation; idleFor(300) lets the
        // first fragment appear.
        val intent = Intent(app, OcrActivity::class.java).putExtra("ORIENTATION", 1).putExtra("LRN_MBR_ID", "m1")
        return Robolectric.buildActivity(OcrActivity::class.java, intent).setup().get().also { idleFor(300) }
    }

    /**
     * The colour is in the file name, so two pictures of different colours in one test do not
     * overwrite each other.
     */
    private fun picture(width: Int, height: Int, color: Int) = File(app.cacheDir, "pick$color.png").apply {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun pickFromCamera(ocr: OcrActivity, file: File) {
        // The listener with 4 starts a GET_CONTENT request. The request is answered with the file,
        // then the looper runs so the crop screen appears.
        OcrClickListener(ocr.ocrFragment, 4).onClick(null)
        val pick = shadowOf(ocr).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(ocr).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idleFor(0)
    }

    // The upload runs on a thread of its own: wait up to 2 s for it to end the screen.
    private fun settled(ocr: OcrActivity) = ocr.apply { repeat(100) { if (!isFinishing) Thread.sleep(20) } }

    /**
     * Gives null when no result was set, otherwise PAGE paired with ORIENTATION, which is 0 when
     * absent.
     */
    private fun exit(ocr: OcrActivity) = shadowOf(ocr).resultIntent?.let { it.getStringExtra("PAGE") to it.getIntExtra("ORIENTATION", 0) }

    @Test
    fun grantedPermissionsShowTheCameraScreen() {
        val ocr = open()
        assertEquals(View.VISIBLE, ocr.layoutRoot.visibility)
        assertEquals(1, ocr.orientation)
        assertEquals("m1", ocr.pageName)
        assertTrue(ocr.ocrFragment.isVisible)
    }

    @Test
    fun deniedPermissions() {
        val denied = open(grant = false)
        assertEquals(View.INVISIBLE, denied.layoutRoot.visibility)
        // -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED. Refusing the camera toasts, returns
        // /selectLearning with orientation -1 and closes the screen.
        denied.onRequestPermissionsResult(10000, reads, intArrayOf(-1, 0, 0))
        assertEquals(app.getString(R.string.permission_camera_deny), ShadowToast.getTextOfLatestToast())
        assertEquals("/selectLearning" to -1, exit(denied))
        assertTrue(denied.isFinishing)

        // A refused third permission still toasts, but the screen goes on to the camera view;
        // empty arrays, as from an interrupted request, show no toast.
        for ((names, results) in listOf(reads to intArrayOf(0, 0, -1), arrayOf<String>() to intArrayOf())) {
            ShadowToast.reset()
            val ocr = open(grant = false)
            ocr.onRequestPermissionsResult(10000, names, results)
            idleFor(300)
            assertEquals(results.isNotEmpty(), ShadowToast.getTextOfLatestToast() != null)
            assertTrue(ocr.ocrFragment.isVisible)
            assertFalse(ocr.isFinishing)
        }
    }

    @Test
    fun galleryCropAndUploadReturnTheNumber() {
        // The 1 s header delay holds the answer back past the idleFor(500) check, showing the
        // upload does not block the main thread.
        server.enqueue(MockResponse().setBody("""{"status":"succ","result":"123 45 67890"}""").setHeadersDelay(1, TimeUnit.SECONDS))
        System.setProperty("ocr.url", server.url("/").toString())
        val ocr = open()
        pickFromCamera(ocr, picture(300, 200, Color.WHITE))
        assertTrue(ocr.cameraFragment.isVisible)
        val crop = ocr.cameraFragment.requireView()

        val other = picture(800, 600, Color.BLUE)
        crop.findViewById<ImageView>(R.id.btnGallery).performClick()
        val pick = shadowOf(ocr).nextStartedActivityForResult
        // The crop screen's own gallery button uses ACTION_PICK with REQUEST_CODE_GALLERY, unlike
        // the first pick.
        assertEquals(Intent.ACTION_PICK to REQUEST_CODE_GALLERY, pick.intent.action to pick.requestCode)
        shadowOf(ocr).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(other)))
        assertEquals(Uri.fromFile(other), ocr.photoUri)
        // A width of 800 shows the new picture replaced the 300-wide one.
        assertEquals(800, crop.findViewById<ImageView>(R.id.CropImageView).drawable.intrinsicWidth)

        crop.findViewById<ImageView>(R.id.btnCrop).performClick()
        idleFor(0)
        val saved = File(ocr.cacheDir, "AIMATH_CROP.JPG").inputStream().use { BitmapFactory.decodeStream(it) }
        // The whole 800x600 picture is cut and scaled by min(1, reqWidth/800, reqHeight/600).
        // 500x375 is a factor of 0.625, set by a requested width of 500 or a requested height of
        // 375.
        assertEquals(500 to 375, saved.width to saved.height)
        assertEquals(Uri.fromFile(File(ocr.cacheDir, "AIMATH_CROP.JPG")), ocr.cropUri)
        assertTrue(ocr.resultFragment.isVisible)
        idleFor(500)
        assertFalse(ocr.isFinishing) // the main thread goes on while the server answers
        // takeRequest waits for the upload; the crop goes as the multipart part file, named
        // AIMATH_CROP.JPG.
        assertTrue(server.takeRequest().body.readUtf8().contains("name=\"file\"; filename=\"AIMATH_CROP.JPG\""))
        assertTrue(settled(ocr).isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).resultCode)
        // The digits come back without spaces and behind BRNO; resultRules holds the other cases.
        assertEquals("BRNO 1234567890", shadowOf(ocr).resultIntent.getStringExtra("result_code"))
    }

    @Test
    fun cancelledOrForbiddenGalleryChangesNothing() {
        val ocr = open()
        OcrClickListener(ocr.ocrFragment, 4).onClick(null)
        // A cancelled pick with no data leaves photoUri unset and stays on the camera view.
        shadowOf(ocr).receiveResult(shadowOf(ocr).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idleFor(0)
        assertNull(ocr.photoUri)
        assertTrue(ocr.ocrFragment.isVisible)
        // With gallery reading refused, the click starts nothing and only toasts.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        OcrClickListener(ocr.ocrFragment, 4).onClick(null)
        assertNull(shadowOf(ocr).nextStartedActivityForResult)
        assertEquals(app.getString(R.string.permission_camera_deny), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun undoStepsBack() {
        val ocr = open()
        pickFromCamera(ocr, picture(100, 100, Color.WHITE))
        ocr.cameraFragment.requireView().findViewById<ImageView>(R.id.btnCrop).performClick()
        idleFor(0)
        // Undo on the result screen drops cropUri and goes back to cropping; undo there drops
        // photoUri and goes back to the camera.
        ocr.resultFragment.requireView().findViewById<ImageView>(R.id.btnUndo).performClick()
        idleFor(0)
        assertNull(ocr.cropUri)
        assertTrue(ocr.cameraFragment.isVisible)
        ocr.cameraFragment.requireView().findViewById<ImageView>(R.id.btnUndo).performClick()
        idleFor(0)
        assertNull(ocr.photoUri)
        assertTrue(ocr.ocrFragment.isVisible)
    }

    // What the result screen does with each answer of the OCR server.
    @Test
    fun resultRules() {
        // MockWebServer answers in queue order, so each upload below takes the next response:
        // these three cases, then a fail status, then HTTP 500.
        val cases = listOf(
            MockResponse().setBody("""{"status":"succ","result":"123 456 789 01"}""") to "BRNO 12345678901",
            MockResponse().setBody("""{"status":"succ","result":"12 34 5"}""") to "12345",
            MockResponse().setBody("""{"status":"succ","result":" "}""") to null,
        )
        cases.forEach { server.enqueue(it.first) }
        server.enqueue(MockResponse().setBody("""{"status":"fail","result":""}"""))
        server.enqueue(MockResponse().setResponseCode(500))
        System.setProperty("ocr.url", server.url("/").toString())
        // Sets cropUri directly and opens the result screen, skipping the pick and the crop.
        fun upload(): OcrActivity = open().apply {
            cropUri = Uri.fromFile(picture(50, 50, Color.BLACK))
            showResultFragment()
            idleFor(600)
            settled(this)
        }
        for ((_, code) in cases) {
            val ocr = upload()
            assertEquals(Activity.RESULT_OK, shadowOf(ocr).resultCode)
            assertEquals(code, shadowOf(ocr).resultIntent.getStringExtra("result_code"))
        }
        // A fail status leaves the screen open, while HTTP 500 closes it with RESULT_CANCELED.
        assertFalse(upload().isFinishing)
        val failed = upload()
        assertTrue(failed.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).resultCode)
    }

    @Test
    fun exitsReturnTheirPage() {
        for ((button, page) in listOf(R.id.btn1 to "/selectLearning", R.id.btn2 to "/history", R.id.btn3 to "/usage")) {
            val ocr = open()
            ocr.findViewById<Button>(button).performClick()
            assertTrue(ocr.isFinishing)
            assertEquals(page to 1, exit(ocr))
            // 0 means no exit animation resource is recorded.
            assertEquals(0, shadowOf(ocr).pendingTransitionExitAnimationResourceId)
        }
        val back = open()
        // Back returns the same page as the first button.
        back.onBackPressedDispatcher.onBackPressed()
        assertEquals("/selectLearning" to 1, exit(back))
    }
}

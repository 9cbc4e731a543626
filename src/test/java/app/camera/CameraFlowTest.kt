/*
 * Drives the OCR camera screen end to end on Robolectric: two fake cameras, opening the preview,
 * the shutter, capture completion, and the picture listener's file write. The two shadows below
 * adapt the camera calls so the whole flow can run.
 */
package app.camera

import android.Manifest.permission.*
import android.content.Intent
import android.graphics.*
import android.hardware.camera2.*
import android.hardware.camera2.CameraCharacteristics.*
import android.hardware.camera2.impl.*
import android.media.ImageReader
import android.net.Uri
import android.os.*
import android.util.Size
import android.view.*
import com.syvorio.barosem.R
import com.syvorio.barosem.view.ocr.OcrActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*

// The camera shadows throw on a null handler (the caller's looper) and never complete a capture.
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraFlowTest.Device::class, CameraFlowTest.Session::class])
class CameraFlowTest {
    @Implements(CameraDeviceImpl::class)
    class Device : ShadowCameraDeviceImpl() {
        @Implementation
        override fun createCaptureSession(o: List<Surface>, cb: CameraCaptureSession.StateCallback, h: Handler?) =
            super.createCaptureSession(o, cb, h ?: Handler(Looper.myLooper()!!))
    }

    @Implements(CameraCaptureSessionImpl::class)
    class Session : ShadowCameraCaptureSessionImpl() {
        @RealObject lateinit var s: CameraCaptureSession

        @Implementation
        override fun capture(r: CaptureRequest, cb: CameraCaptureSession.CaptureCallback, h: Handler) =
            1.also { h.post { cb.onCaptureCompleted(s, r, TotalCaptureResult(CameraMetadataNative(), 0)) } }
    }

    @Test
    fun shutter() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, READ_MEDIA_IMAGES)
        // Each camera's id is its facing value, so the chosen id must equal LENS_FACING_BACK; both
        // cameras share one map.
        for (facing in 0..1) {
            val c = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(c).set(LENS_FACING, facing)
            // 1920x1080 is offered only for another output format, so 1280x720 is the largest
            // SurfaceTexture size.
            shadowOf(c).set(SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(Size(640, 480)).addOutputSize(Size(1280, 720))
                .addOutputSize(0x21, Size(1920, 1080)).build()) // BLOB: JPEG
            shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("$facing", c)
        }
        val a = Robolectric.buildActivity(OcrActivity::class.java, Intent().putExtra("ORIENTATION", 1)).setup().get()
        val main = shadowOf(Looper.getMainLooper())
        main.idleFor(Duration.ofMillis(400))
        val f = a.ocrFragment
        assertTrue(f.isVisible)

        val tv = f.getTextureView() // gets no SurfaceTexture on Robolectric
        // Robolectric gives the view no texture, so the test sets one and fires the listener the
        // way the view would.
        SurfaceTexture(0).let { tv.setSurfaceTexture(it); tv.surfaceTextureListener!!.onSurfaceTextureAvailable(it, 9, 9) }
        // Delivers onOpened, which was posted to the main looper because openCamera passed a null
        // handler.
        main.idle()
        assertNotNull(f.cameraDevice)
        assertEquals("$LENS_FACING_BACK", f.cameraId)
        assertEquals(Size(1280, 720), f.previewSize)
        // The portrait branch swaps 1280x720 into an aspect of 720 by 1280.
        assertEquals(720 to 1280, tv.aspectWidth to tv.aspectHeight)

        f.requireView().findViewById<View>(R.id.btnShutter).performClick()
        assertTrue(tv.width > 0)
        assertEquals(Point(tv.width, tv.height), a.cropSize)
        // Runs the picture thread's queued capture and completion; main.idle then runs the
        // hand-off to the crop screen.
        shadowOf((Thread.getAllStackTraces().keys.first { it.name == "CameraPicture" } as HandlerThread).looper).idle()
        main.idle()
        val file = File(a.cacheDir, "AIMATH_PHOTO.JPG")
        assertEquals(Uri.fromFile(file), a.photoUri)
        assertTrue(a.cameraFragment.isVisible && f.isHidden)

        // Only blank RGBA canvas frames here, no JPEG: the listener saves a whole frame
        ImageReader.newInstance(16, 16, PixelFormat.RGBA_8888, 1).run {
            setOnImageAvailableListener(ImageAvailableListener(file), null)
            surface.run { unlockCanvasAndPost(lockCanvas(null)) }
        }
        // The reader's listener was given a null handler, so it fires on the main looper here.
        main.idle()
        // One 16x16 RGBA frame is 16 * 16 * 4 = 1024 bytes in plane 0.
        assertEquals(1024L, file.length())
    }
}

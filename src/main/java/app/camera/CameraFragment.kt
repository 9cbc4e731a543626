/*
 * Shows the back camera's live preview on an AutoFitTextureView and hosts the OCR flow's shutter
 * and gallery buttons. Opening happens in two steps. First, onResume or the texture listener calls
 * openCamera, which picks the back lens and its largest preview size and asks CameraManager to
 * open it. Then stateCallback.onOpened stores the device and starts the preview session.
 * cameraDevice, cameraId and previewSize are the state shared with the capture code, and onPause
 * closes the device so the next resume opens it again.
 */
package app.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.syvorio.barosem.R
import com.syvorio.barosem.view.AutoFitTextureView
import com.syvorio.barosem.view.ocr.OcrActivity

// The OCR flow's first screen: the back camera's preview, the shutter and the gallery.
class CameraFragment : Fragment() {
    /**
     * Set in onAttach, where the cast requires the host to be OcrActivity; any other host throws
     * ClassCastException.
     */
    lateinit var ocrActivity: OcrActivity
    lateinit var mTextureView: AutoFitTextureView
    /**
     * Non-null only between onOpened and the next close; openCamera uses it to avoid opening
     * twice.
     */
    var cameraDevice: CameraDevice? = null
    var cameraId: String = ""
    /**
     * The chosen SurfaceTexture output size in sensor orientation; createCameraPreviewSession
     * reads it, so it is set before the open request.
     */
    var previewSize: Size? = null

    // Display rotation -> JPEG orientation of the back camera's landscape sensor.
    val ORIENTATIONS = SparseIntArray().apply {
        // Each quarter turn of the display takes 90 degrees off, modulo 360: ROTATION_180 gives 90
        // - 180 = -90, that is 270.
        append(Surface.ROTATION_0, 90)
        append(Surface.ROTATION_90, 0)
        append(Surface.ROTATION_180, 270)
        append(Surface.ROTATION_270, 180)
    }

    /**
     * These callbacks arrive on the main thread's looper, because openCamera runs there and passes
     * a null handler.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            cameraDevice = camera
            // The device is stored first, because createCameraPreviewSession returns at once while
            // cameraDevice is null.
            createCameraPreviewSession(this@CameraFragment)
        }

        override fun onDisconnected(camera: CameraDevice) {
            // Closing frees the camera for other clients, and clearing the field lets a later
            // openCamera start again.
            camera.close()
            cameraDevice = null
        }

        override fun onError(camera: CameraDevice, error: Int) {
            Log.e(TAG, "camera error $error")
            // An error is handled like a disconnect, so the fragment never keeps a device that
            // failed.
            onDisconnected(camera)
        }
    }

    /**
     * Only availability matters here: the preview size comes from the camera, not from the view's
     * size.
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) = openCamera()
        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) = Unit
        // Returning true lets the TextureView release the SurfaceTexture itself once it is
        // destroyed.
        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture) = true
        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit
    }

    fun getTextureView(): AutoFitTextureView = mTextureView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ocrActivity = context as OcrActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_ocr_camera, container, false)
        mTextureView = view.findViewById(R.id.texture)
        // The shutter and the gallery share one listener class, told apart by the kinds 0 and 4.
        view.findViewById<ImageView>(R.id.btnShutter).setOnClickListener(OcrClickListener(this, 0))
        view.findViewById<ImageView>(R.id.btnGallery).setOnClickListener(OcrClickListener(this, 4))
        return view
    }

    override fun onResume() {
        super.onResume()
        // A texture that is already available, as after returning from pause, raises no new
        // onSurfaceTextureAvailable, so the camera opens directly; otherwise opening waits for the
        // listener.
        if (mTextureView.isAvailable) openCamera() else mTextureView.surfaceTextureListener = surfaceTextureListener
    }

    override fun onPause() {
        // Closed before super.onPause so the camera is free while paused; the null lets the next
        // resume reopen it.
        cameraDevice?.close()
        cameraDevice = null
        super.onPause()
    }

    // Opens the back camera; the activity shows this screen only once CAMERA is granted.
    @SuppressLint("MissingPermission")
    private fun openCamera() {
        // Both onResume and the texture listener can reach here; a device that is already open is
        // kept.
        if (cameraDevice != null) return
        val manager = ocrActivity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // The first back-facing id wins; a device with no back camera returns without opening
            // or logging anything.
            val id = manager.cameraIdList.firstOrNull {
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
            } ?: return
            val map = manager.getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            // Only sizes offered for SurfaceTexture count, and the largest by area wins: of
            // 640x480 (307200) and 1280x720 (921600), the second is taken. A missing map or an
            // empty size list returns.
            val size = map?.getOutputSizes(SurfaceTexture::class.java)?.maxByOrNull { it.width * it.height } ?: return
            cameraId = id
            previewSize = size
            // The sensor is landscape: a portrait screen shows the preview turned.
            if (ocrActivity.orientation == ORIENTATION_PORTRAIT) {
                mTextureView.aspectWidth = size.height
                mTextureView.aspectHeight = size.width
            } else {
                mTextureView.aspectWidth = size.width
                mTextureView.aspectHeight = size.height
            }
            // Re-measures the view with its new aspect before the camera starts delivering frames.
            mTextureView.requestLayout()
            // A null handler posts stateCallback to the calling thread's looper, which is the main
            // thread here.
            manager.openCamera(id, stateCallback, null)
        } catch (e: CameraAccessException) {
            // Access failures are only logged, and the screen stays without a preview until the
            // next openCamera.
            Log.e(TAG, "camera not opened", e)
        }
    }

    companion object {
        private const val TAG = "CAMERAFRAGMENT"

        // Runs the preview on the texture; also restarts it after a still capture.
        fun createCameraPreviewSession(fragment: CameraFragment) {
            // Any missing piece returns quietly: no open device, no texture yet, or no chosen
            // size.
            val device = fragment.cameraDevice ?: return
            val texture = fragment.mTextureView.surfaceTexture ?: return
            val size = fragment.previewSize ?: return
            // The camera writes buffers at previewSize, so frames match the aspect already set on
            // the view.
            texture.setDefaultBufferSize(size.width, size.height)
            val surface = Surface(texture)
            try {
                val builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply { addTarget(surface) }
                // The texture surface is the session's only output, and the null handler delivers
                // these callbacks on the calling thread's looper.
                device.createCaptureSession(listOf(surface), object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        // Continuous-picture autofocus keeps the text sharp while the user aims;
                        // it is set on the builder before build.
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                        // The repeating request keeps streaming frames until this session closes
                        // or a newer session replaces it.
                        session.setRepeatingRequest(builder.build(), null, null)
                    }

                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        Log.e(TAG, "preview session not configured")
                    }
                }, null)
            } catch (e: CameraAccessException) {
                Log.e(TAG, "preview not started", e)
            }
        }
    }
}

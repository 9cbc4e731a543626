/*
 * Handles taps on the OCR camera screen, choosing the behaviour from the integer action given at
 * construction. Action 0 takes a still JPEG: it picks a size, builds a still-capture request aimed
 * at an ImageReader, and opens a capture session whose callback gets the request builder and a
 * completion callback, all on a new background thread. Actions 1 to 3 return a page path to the
 * calling activity and finish it. Any other value checks image-read permission and then opens a
 * content picker.
 */
package app.camera

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import android.view.View
import android.widget.Toast
import com.syvorio.barosem.R
import androidx.core.content.ContextCompat
import app.helper.WindowHelper
import java.io.File
import java.util.ArrayList

/**
 * The action is read on every click, so one instance always runs the same branch, and the owner
 * fragment supplies the camera device, preview size and hosting activity.
 */
class OcrClickListener(
    val owner: CameraFragment,
    val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // The crop size is stored before the null check, so it updates even when no camera
                // device is open and the click does nothing else.
                owner.ocrActivity.cropSize.x = owner.getTextureView().width
                owner.ocrActivity.cropSize.y = owner.getTextureView().height

                if (owner.cameraDevice == null) {
                    return
                }

                try {
                    val characteristics = owner.ocrActivity.getSystemService(Context.CAMERA_SERVICE).let {
                        it as CameraManager
                    }.getCameraCharacteristics(owner.cameraId)
                    // 640x480 is kept only when no listed JPEG size is taken.
                    var width = 640
                    var height = 480

                    // Take the preview size if the camera offers it, otherwise grow to the larger JPEG sizes
                    characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(ImageFormat.JPEG)!!.let { list ->
                        for (size in list) {
                            // An exact match with the preview size ends the scan at once.
                            if (owner.previewSize?.width == size.width && owner.previewSize?.height == size.height) {
                                width = size.width
                                height = size.height

                                break
                            }

                            // A size replaces the current one only if both sides are strictly
                            // larger. With sizes 1920x1080 then 1280x960 and no preview match, the
                            // result goes from 640x480 to 1920x1080 and stays there, because 1280
                            // is not wider.
                            if (width < size.width && height < size.height) {
                                width = size.width
                                height = size.height
                            }
                        }
                    }

                    // With maxImages 1 the reader holds one image at a time.
                    val imageReader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 1)

                    // Both surfaces are session outputs, but the request below targets only the
                    // reader surface.
                    val serviceList = ArrayList<Surface>(2)
                    serviceList.add(imageReader.surface)
                    serviceList.add(Surface(owner.getTextureView().surfaceTexture))

                    // The request starts autofocus and sets the JPEG rotation by mapping the
                    // display rotation through the owner's ORIENTATIONS table.
                    val requestBuilder = owner.cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                        addTarget(imageReader.surface)
                        set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START)
                        set(CaptureRequest.JPEG_ORIENTATION, owner.ORIENTATIONS.get(WindowHelper.getDisplayRotation(owner.ocrActivity)))
                    }

                    // The same file goes to the image listener and the completion callback, so
                    // both work on one path.
                    val cacheFile = File(owner.ocrActivity.getCacheDir(), owner.ocrActivity.photoFileName)

                    val imageAvailableListener = ImageAvailableListener(cacheFile)

                    // Each capture click starts its own thread. Image events and session callbacks
                    // both run on its handler.
                    val handlerThread = HandlerThread("CameraPicture")
                    handlerThread.start()

                    val backgroundHandler = Handler(handlerThread.getLooper())

                    imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler)

                    val captureListener = CaptureCompletedCallback(owner, cacheFile)
                    owner.cameraDevice!!.createCaptureSession(
                        serviceList,
                        CaptureSessionCallback(
                            requestBuilder,
                            captureListener,
                            backgroundHandler
                        ),
                        backgroundHandler
                    )
                } catch (e: CameraAccessException) {
                    // Only CameraAccessException is caught here, and other exceptions pass up to
                    // the caller.
                    e.printStackTrace()
                }
            }
            1 -> {
                // Branches 1 to 3 differ only in the PAGE extra, and all three return the current
                // orientation and close the activity.
                Intent().apply {
                    putExtra("ORIENTATION", owner.ocrActivity.orientation)
                    putExtra("PAGE", "/selectLearning")
                    owner.ocrActivity.setResult(Activity.RESULT_OK, this)
                    owner.ocrActivity.finish()
                }
            }
            2 -> {
                Intent().apply {
                    putExtra("ORIENTATION", owner.ocrActivity.orientation)
                    putExtra("PAGE", "/history")
                    owner.ocrActivity.setResult(Activity.RESULT_OK, this)
                    owner.ocrActivity.finish()
                }
            }
            3 -> {
                Intent().apply {
                    putExtra("ORIENTATION", owner.ocrActivity.orientation)
                    putExtra("PAGE", "/usage")
                    owner.ocrActivity.setResult(Activity.RESULT_OK, this)
                    owner.ocrActivity.finish()
                }
            }
            else -> {
                // From API 33 image access is checked with READ_MEDIA_IMAGES, and below it with
                // READ_EXTERNAL_STORAGE. A denial shows a toast and stops.
                if (Build.VERSION.SDK_INT < 33) {
                    if (ContextCompat.checkSelfPermission(
                            owner.ocrActivity,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_DENIED
                    ) {
                        Toast.makeText(
                            owner.ocrActivity,
                            owner.ocrActivity.getString(R.string.permission_camera_deny),
                            Toast.LENGTH_LONG
                        ).show()

                        return
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(
                            owner.ocrActivity,
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) == PackageManager.PERMISSION_DENIED
                    ) {
                        Toast.makeText(
                            owner.ocrActivity,
                            owner.ocrActivity.getString(R.string.permission_camera_deny),
                            Toast.LENGTH_LONG
                        ).show()

                        return
                    }
                }

                // The picked image comes back through the activity's activityLauncher callback.
                Intent(Intent.ACTION_GET_CONTENT).also { intent1 ->
                    intent1.type = "image/*"
                    intent1.action = Intent.ACTION_GET_CONTENT
                    owner.ocrActivity.activityLauncher.launch(intent1)
                }
            }
        }
    }
}

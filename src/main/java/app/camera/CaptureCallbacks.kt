/*
 * Handles a still capture in three parts. CaptureSessionCallback issues one capture once its
 * session is configured. ImageAvailableListener writes the image's bytes to the shared file, and
 * CaptureCompletedCallback hands the finished capture to the main thread. The session's handler
 * runs on a dedicated picture thread, and that thread's looper ends when the session closes.
 */
package app.camera

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.ocr.MultiTaskRunnable
import java.io.File
import java.io.FileOutputStream

// Writes the captured JPEG to file.
class ImageAvailableListener(val file: File) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) {
        // acquireLatestImage gives null when no image is queued; then nothing is written, but the
        // reader still closes, and use closes the image even if writing throws.
        reader.acquireLatestImage()?.use { image ->
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            FileOutputStream(file).use { it.write(bytes) }
        }
        // One reader a picture: the next shutter makes its own.
        reader.close()
    }
}

// Takes the still picture once the capture session is configured.
class CaptureSessionCallback(
    val builder: CaptureRequest.Builder,
    val listener: CameraCaptureSession.CaptureCallback,
    val handler: Handler
) : CameraCaptureSession.StateCallback() {
    override fun onConfigured(session: CameraCaptureSession) {
        try {
            session.capture(builder.build(), listener, handler)
        } catch (e: CameraAccessException) {
            Log.e("CaptureSessionCallback", "capture failed", e)
        }
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        Log.e("CaptureSessionCallback", "capture session not configured")
    }

    // The picture's thread ends with its session (the preview restarting or the camera closing).
    override fun onClosed(session: CameraCaptureSession) {
        // quitSafely still delivers messages that are already due, so a completion posted before
        // the close still runs.
        handler.looper.quitSafely()
    }
}

// On completion the main thread restarts the preview and shows the picture on the crop screen.
class CaptureCompletedCallback(val owner: CameraFragment, val file: File) : CameraCaptureSession.CaptureCallback() {
    override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
        Handler(Looper.getMainLooper()).post(MultiTaskRunnable(owner, 7, file))
    }
}

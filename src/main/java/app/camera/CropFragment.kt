/*
 * Shows the photo whose Uri the host OcrActivity holds in a crop view. It then writes the chosen
 * region to a JPEG in the app cache and hands over to the result step. The host is captured in
 * onAttach and acts as the shared store for photoUri, cropSize, cropFileName and cropUri.
 * onCreateView builds the views and then runs onHiddenChanged(false) once, and that same method
 * reloads the photo each later time the fragment is shown. The Undo and gallery buttons hand
 * control back to the host.
 */
package app.camera

import android.content.Context
import android.content.Intent
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.theartofdev.edmodo.cropper.CropImageView
import com.syvorio.barosem.R
import com.syvorio.barosem.view.ocr.OcrActivity

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class CropFragment : Fragment() {
    private val tag: String = CropFragment::class.java.simpleName.uppercase(Locale.getDefault())
    /**
     * Set in onAttach by casting the context, so attaching to any other host throws
     * ClassCastException; every other method reads and writes shared state through it.
     */
    lateinit var ocrActivity: OcrActivity
    lateinit var mCropImageView: CropImageView
    lateinit var message1: MaterialButton

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ocrActivity = context as OcrActivity
    }

    /**
     * Picks the portrait or landscape layout from the host's orientation value; any value other
     * than ORIENTATION_PORTRAIT gets the landscape one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = when (ocrActivity.orientation) {
            ORIENTATION_PORTRAIT -> R.layout.fragment_ocr_crop
            else -> R.layout.fragment_ocr_crop_landscape
        }
        val view = inflater.inflate(layout, container, false)

        @Suppress("UNUSED_VARIABLE") val conlayout =
            view.findViewById<ConstraintLayout>(R.id.layout)
        message1 = view.findViewById(R.id.message1)

        view.findViewById<ImageView>(R.id.btnCrop).setOnClickListener {
            saveCroppedImage()
        }

        view.findViewById<ImageView>(R.id.btnUndo).setOnClickListener {
            // Clearing photoUri makes onHiddenChanged(false) return early, so the previous photo is not loaded
            // again.
            ocrActivity.photoUri = null
            ocrActivity.setTab(TAB_CAMERA)
        }

        view.findViewById<ImageView>(R.id.btnGallery).setOnClickListener {
            // The picked image comes back to the host's onActivityResult under
            // REQUEST_CODE_GALLERY, not to this fragment, because the host starts the activity.
            Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ).also { ocrActivity.startActivityForResult(it, REQUEST_CODE_GALLERY) }
        }

        mCropImageView = view.findViewById(R.id.CropImageView)

        mCropImageView.apply {
            isShowProgressBar = false
            isAutoZoomEnabled = false
            // Resolves to the fragment's own onHiddenChanged, so the first display loads the photo
            // as soon as the views above exist.
            onHiddenChanged(false)
        }
        return view
    }

    /**
     * Does its work only when passed false, which the framework passes when a hidden fragment is
     * shown again; it needs the views from onCreateView, since the lateinit fields throw if read
     * earlier.
     */
    override fun onHiddenChanged(isVisibleToUser: Boolean) {
        if (!isVisibleToUser) {
            Log.e(tag, "${ocrActivity.photoUri} ${mCropImageView.width} ${mCropImageView.height}")
            if (ocrActivity.photoUri?.toString().isNullOrEmpty()) return
            message1.startAnimation(AnimationUtils.loadAnimation(ocrActivity, R.anim.fadeout_message))
            mCropImageView.setImageUriAsync(ocrActivity.photoUri)
            mCropImageView.setCropRect(Rect(0, 0, 99999, 99999))
            // A zero width in cropSize keeps the size from the layout XML; otherwise both sides
            // are replaced, so a cropSize of (720, 960) makes the view 720 by 960 pixels.
            if (ocrActivity.cropSize.x != 0) {
                mCropImageView.layoutParams.apply {
                    width = ocrActivity.cropSize.x
                    height = ocrActivity.cropSize.y
                }.also { mCropImageView.layoutParams = it }
            }
            mCropImageView.setOnSetImageUriCompleteListener { _, _, _ ->
            }
        }
    }

    private fun saveCroppedImage() {
        // Asks the crop view for the selected region, scaled to the requested 500 by 500 limit.
        val bitmap: Bitmap = mCropImageView.getCroppedImage(MAX_WIDTH, MAX_HEIGHT, 3)
        val outputFile = File(ocrActivity.cacheDir, ocrActivity.cropFileName)
        // Deleting first means each crop replaces the previous file under the same cropFileName
        // instead of leaving old copies.
        if (outputFile.exists()) {
            outputFile.delete()
        }
        outputFile.createNewFile()
        // Encodes as JPEG at quality COMPRESS, which is 70 on the 0 to 100 scale.
        FileOutputStream(outputFile).also { stream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS, stream)
            stream.close()
        }
        // cropUri must be set before the result fragment shows, because its onHiddenChanged(false) returns early
        // when cropUri is null or empty.
        ocrActivity.cropUri = Uri.fromFile(outputFile)
        ocrActivity.showResultFragment()
    }

    companion object {
        const val DEFAULT_VALUE = 0
        private const val MAX_WIDTH = 500
        private const val MAX_HEIGHT = 500
        private const val COMPRESS = 70
    }
}

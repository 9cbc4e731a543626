/*
 * Shows the cropped image and sends it to an OCR web service, then returns the recognized text to
 * the caller of the host OcrActivity and closes it. The host, captured in onAttach, supplies
 * cropUri and orientation. onCreateView and every later showing run onHiddenChanged(false), which
 * loads the image with Glide and, half a second later, starts recognizeTextDev. That method reads
 * the file into memory, builds a Retrofit client and runs the blocking upload on a new thread. The
 * upload either sets RESULT_OK and finishes the activity or, on any exception, just finishes it.
 */
package app.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import api.Ocr

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.button.MaterialButton
import com.google.gson.GsonBuilder
import com.syvorio.barosem.R
import com.syvorio.barosem.view.ocr.OcrActivity

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import java.util.regex.Pattern

class ResultFragment : Fragment() {
    private val tag: String = ResultFragment::class.java.simpleName.uppercase(Locale.getDefault())
    /**
     * Assigned in onAttach by a cast, so the fragment works only when hosted by OcrActivity.
     */
    lateinit var ocrActivity: OcrActivity
    lateinit var imageView: ImageView
    lateinit var debug: TextView
    lateinit var message1: MaterialButton
    lateinit var message2: MaterialButton
    lateinit var message3: MaterialButton

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ocrActivity = context as OcrActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = when (ocrActivity.orientation) {
            ORIENTATION_PORTRAIT -> R.layout.fragment_ocr_result
            else -> R.layout.fragment_ocr_result_landscape
        }
        val view = inflater.inflate(layout, container, false)

        message1 = view.findViewById(R.id.message1)
        message2 = view.findViewById(R.id.message2)
        message3 = view.findViewById(R.id.message3)

        imageView = view.findViewById(R.id.imageView)
        debug = view.findViewById(R.id.debug)
        view.findViewById<ImageView>(R.id.btnUndo).setOnClickListener {
            // Clearing cropUri keeps a later onHiddenChanged(false) from reloading and resending
            // the old crop.
            ocrActivity.cropUri = null
            ocrActivity.setTab(TAB_CROP)
        }

        onHiddenChanged(false)
        return view
    }

    /**
     * Acts only when passed false, that is when the fragment becomes shown or when onCreateView
     * calls it; message1 is made fully visible and message2 and message3 transparent, so each pass
     * starts from the same state.
     */
    override fun onHiddenChanged(isVisibleToUser: Boolean) {
        if (!isVisibleToUser) {
            Log.e(tag, "${ocrActivity.cropUri} ${imageView.width} ${imageView.height}")
            if (ocrActivity.cropUri?.toString().isNullOrEmpty()) return
            debug.text = ""
            message1.alpha = 1f
            message2.alpha = 0f
            message3.alpha = 0f
            // Both caches are skipped because CropFragment rewrites the same cache file name on
            // each crop, so a cached copy could show the previous image.
            Glide.with(this)
                .load(ocrActivity.cropUri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView)

            // Both orientations start the same recognition
            Handler(Looper.getMainLooper()).postDelayed(
                when (ocrActivity.orientation) {
                    ORIENTATION_PORTRAIT -> ::recognizeTextDev
                    else -> ::recognizeTextDev
                }, 500
            )
        }
    }

    /**
     * Runs on the main thread up to the point where the upload thread starts, so reading the file
     * and building the client happen there.
     */
    private fun recognizeTextDev() {
        // cropUri comes from Uri.fromFile in CropFragment, so its path is a plain file path.
        val file = File(ocrActivity.cropUri?.path.toString())
        val src = ocrActivity.contentResolver.openInputStream(Uri.fromFile(file))
        val dataPart = src?.use { it.run {
            val buffer = ByteArrayOutputStream()

            val data = ByteArray(1024)
            var nRead: Int
            // Copies the file in 1024-byte chunks until read returns -1; a 2500-byte file takes
            // reads of 1024, 1024 and 452 bytes.
            while (read(data, 0, data.size).also { nRead = it } != -1) {
                buffer.write(data, 0, nRead)
            }

            buffer.toByteArray()
        } }.let {
            // Sends the bytes as a multipart form field named file, with the file's own name and
            // the type image/jpeg.
            MultipartBody.Part.createFormData(
                "file", file.name,
                RequestBody.create("image/jpeg".toMediaTypeOrNull(), it!!)
            )
        }


        // Logs requests and responses at body level through Log.d under the OkHttp tag.
        val interceptorList: List<Interceptor> = listOf(
            HttpLoggingInterceptor { message -> Log.d("OkHttp", message) }.apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
        )
        // A new Retrofit client is built for each recognition, pointed at the URL that
        // CALL.getOcrDev() returns; lenient Gson accepts loosely formed JSON in the reply.
        var ocrUrl = CALL.getOcrDev()

        val retrofit =
            Retrofit.Builder().baseUrl(ocrUrl).client(OkHttpClient.Builder().apply {
                    interceptorList.forEach {
                        this.addInterceptor(it)
                    }
                }.build())
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder()
                            .apply { setLenient() }.create()
                    )
                ).build()
        val services =
            retrofit.create(Ocr::class.java)

        // The upload blocks, so it runs off the main thread.
        Thread(Runnable {
            try {
                // A null body makes the !! throw, which lands in the catch below; any status other
                // than succ leaves the activity open with nothing set.
                services.getTextFromImage(dataPart).execute().body()!!.apply {
                    if (status == "succ") {
                        ocrActivity.setResult(
                            Activity.RESULT_OK,
                            Intent().apply {
                                // Strips all whitespace: a reply of "123 456 7890" becomes
                                // "1234567890", which matches ten digits and is sent as "BRNO
                                // 1234567890"; eleven digits get the same prefix, and anything
                                // else is sent unchanged.
                                var data = result!!.replace("\\s".toRegex(), "")
                                // An empty result after stripping still yields RESULT_OK, but with
                                // no result_code extra.
                                if (data.isNotEmpty()) {
                                    when {
                                        Pattern.matches("\\d{10}", data) -> data = "BRNO $data"
                                        Pattern.matches("\\d{11}", data) -> data = "BRNO $data"
                                    }
                                    putExtra("result_code", data)
                                }
                            }
                        )
                        ocrActivity.finish()
                    }
                }
            } catch (e: Exception) {
                // Any failure, network errors included, closes the host without setResult being
                // called here.
                ocrActivity.finish()
            }
        }).start()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}

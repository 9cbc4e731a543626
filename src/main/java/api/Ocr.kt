/*
 * Retrofit declaration of the OCR call: one multipart POST to the ocr path, whose reply carries a
 * status and the text read.
 */
package api

import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

// The OCR server: the uploaded image as part "file", the text read in the reply.
interface Ocr {
    @Multipart
    @POST("ocr")
    fun getTextFromImage(@Part file: MultipartBody.Part): Call<OcrResult>
}

class OcrResult(val status: String?, val result: String?)

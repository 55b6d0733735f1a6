package app.almelin.sync

import com.lorderex.ocr.OcrResult
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The OCR server's API: the receipt photo goes up as a multipart image, its recognised text comes back. */
interface OcrService {
    @Multipart
    @POST("ocr")
    suspend fun upload(@Part image: MultipartBody.Part): Response<OcrResult>
}

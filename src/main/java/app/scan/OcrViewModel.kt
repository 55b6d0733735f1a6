/*
 * Uploads an image file as multipart form data to an OCR service and publishes the parsed
 * OcrResult through LiveData. Requests pass through an OkHttp client whose interceptor adds a
 * bearer Authorization header, and Retrofit with a Gson converter builds OcrService on top of it.
 * recognizeImage shows the dialog, runs the upload on an IO-dispatched scope, and dismisses the
 * dialog in finally, so it closes whether the upload succeeds or fails; errors appear as a toast
 * on the main thread.
 */
package app.scan

import android.app.ProgressDialog
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorderex.ocr.OcrResult
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.almelin.sync.OcrService

class OcrViewModel : ViewModel(){
    private val resultLiveData: MutableLiveData<OcrResult> = MutableLiveData()
    /**
     * Rebuilds every outgoing request with this header set, replacing any Authorization value it
     * already had.
     */
    private val authInterceptor = Interceptor { chain ->
        val newRequest = chain.request()
            .newBuilder()
            .header("Authorization", "Bearer YOUR_API_TOKEN")
            .build()
        chain.proceed(newRequest)
    }

    private val httpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .build()

    private val retrofit: Retrofit = Retrofit.Builder()
        // The system property ocr.base.url points the app at another OCR server, such as the
        // stand-in in stubs/ocr-server on this machine.
        .baseUrl(System.getProperty("ocr.base.url", "https://api.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClient)
        .build()

    private val ocrService = retrofit.create(OcrService::class.java)

    // Cancelled in onCleared, so no upload outlives the screen's ViewModel
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    fun getResultLiveData(): LiveData<OcrResult> = resultLiveData

    private suspend fun uploadImage(file: File): OcrResult? {
        val imagePart = createImagePart(file)
        val response = ocrService.upload(imagePart)
        // For a non-2xx response Retrofit returns a null body, so a null result is posted instead
        // of an exception being thrown.
        return response.body()
    }

    private fun createImagePart(file: File): MultipartBody.Part {
        val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
        return MultipartBody.Part.createFormData("image", file.name, requestBody)
    }

    fun recognizeImage(imageFile: File, loadingDialog: ProgressDialog, context: Context) {
        loadingDialog.show()
        coroutineScope.launch {
            try {
                val result = uploadImage(imageFile)
                // postValue is needed because this runs on an IO thread, where setValue is not
                // allowed.
                resultLiveData.postValue(result)
            } catch (e: Exception) {
                e.printStackTrace()
                // Toasts must be shown from the main thread, so the catch block switches
                // dispatcher first.
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            } finally {
                loadingDialog.dismiss()
            }
        }
    }

    override fun onCleared() {
        coroutineScope.cancel()
    }

}

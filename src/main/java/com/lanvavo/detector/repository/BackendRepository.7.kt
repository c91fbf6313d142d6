package com.lanvavo.detector.repository

import com.lanvavo.detector.data.UserPrefsStore
import com.lanvavo.detector.network.AccountResponse
import com.lanvavo.detector.network.BackendApi
import com.lanvavo.detector.network.ProgressRequestBody
import com.lanvavo.detector.network.ReporterApplyRequest
import com.lanvavo.detector.network.UploadResponse

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

// Account refresh, logout, reporter application and media upload with a bearer token.
// Members used here but declared elsewhere in the class:
//   suspend fun bearer(): String?
//   suspend fun ensureRegisteredBearer(): String
class BackendRepository(
    private val api: BackendApi,
    private val prefs: UserPrefsStore,
) {
    suspend fun refreshAccount(): Result<AccountResponse> = withContext(Dispatchers.IO) {
        runCatching {
            // Without a stored bearer this returns a failure carrying "not_account" and makes no
            // request. Unlike uploadMedia, it does not register the device.
            val bearer = bearer() ?: throw IllegalStateException("not_account")
            // Role and reporter status are stored only after a successful response; any failure
            // leaves the stored values unchanged.
            api.authMe(bearer).also {
                prefs.setReporterStatus(it.reporterStatus)
                prefs.setAccountRole(it.role)
            }
        }
    }

    suspend fun logout() {
        prefs.logoutAccount()
    }

    suspend fun applyReporter(note: String): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val bearer = bearer() ?: throw IllegalStateException("not_account")
            val r = api.reporterApply(bearer, ReporterApplyRequest(note))
            prefs.setReporterStatus(r.status)
            r.status
        }
    }

    suspend fun uploadMedia(
        file: File,
        mime: String,
        onProgress: (Float) -> Unit = {},
    ): Result<UploadResponse> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Fall back to registering the device when no account bearer is stored
                val bearer = bearer() ?: ensureRegisteredBearer()
                // An unparsable mime gives a null media type, so the part is then sent without a
                // content type rather than failing.
                val body = file.asRequestBody(mime.toMediaTypeOrNull())
                val progressBody = ProgressRequestBody(body, onProgress)
                // The server reads the form field "file", and the part uses the local file name.
                val part = MultipartBody.Part.createFormData("file", file.name, progressBody)
                api.upload(bearer, part)
            }
        }
}

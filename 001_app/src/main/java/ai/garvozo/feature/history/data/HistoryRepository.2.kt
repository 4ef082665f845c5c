package ai.garvozo.feature.history.data

import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.Outcome as ApiResult
import app.ui.AuthService
import app.ui.NetworkErrorChecker as ConnectivityErrors
import app.ui.ErrorKind
import app.ui.ErrorMessage
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.forms.ChannelProvider
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.util.cio.readChannel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

class HistoryRepository(
    private val httpClient: HttpClient,
    private val authService: AuthService,
    private val scope: CoroutineScope,
    private val baseUrl: String
) {
    private val _summaries = MutableStateFlow<ApiResult<List<SummaryDto>>>(ApiResult.Loading)
    val summaries: StateFlow<ApiResult<List<SummaryDto>>> = _summaries.asStateFlow()
    private var refreshJob: Job? = null

    // Uploads the system audio capture of a session and turns the server reply into a result.
    suspend fun uploadSystemAudio(
        sessionId: String,
        audioFile: File,
        summaryLanguage: String? = null,
        micTranscript: String? = null
    ): ApiResult<Unit> = try {
        val url = "$baseUrl/capture/$sessionId/audio/system"
        val response = httpClient.post {
            method = HttpMethod.Post
            url(url)
            // The language header is sent only when a language is given; null means no header at
            // all.
            summaryLanguage?.let { header("X-Summary-Language", it) }
            // If a transcript of the mic is provided, send multipart/form-data with
            // 2 parts; otherwise the raw file is the body.
            if (micTranscript != null) {
                setBody(
                    MultiPartFormDataContent(
                        formData {
                            append(
                                key = "audio",
                                value = ChannelProvider(audioFile.length()) { audioFile.readChannel() },
                                headers = Headers.build {
                                    append(HttpHeaders.ContentType, ContentType.Application.OctetStream.toString())
                                    // The part carries a fixed file name and no "form-data" token,
                                    // whatever the name of the local file.
                                    append(HttpHeaders.ContentDisposition, "filename=\"system.ogg\"")
                                }
                            )
                            append(
                                key = "micTranscript",
                                value = micTranscript,
                                headers = Headers.build {
                                    // The transcript string goes out as given under a JSON content
                                    // type; it is not encoded or checked here.
                                    append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                                }
                            )
                        }
                    )
                )
            } else {
                // Without a transcript the raw file is the whole body, sent as octet-stream.
                contentType(ContentType.Application.OctetStream)
                setBody(audioFile.readChannel())
            }
            // Both the single-body and multipart requests get the long timeouts, because an entire
            // audio file is sent in one request.
            timeout { configureLongTimeouts(this) }
        }
        when {
            response.status.isSuccess() -> {
                // The success body is read and thrown away, so only the status code decides the
                // result.
                response.body<String>()
                ApiResult.Success(Unit)
            }
            response.status == HttpStatusCode.Unauthorized ->
                ApiResult.Error(
                    ErrorMessage.Resource(Res.string.error_auth_expired),
                    ErrorKind.Auth
                )
            // A 402 reply is reported as QuotaExceeded and shows the server's message when one can
            // be read.
            response.status == HttpStatusCode.PaymentRequired -> {
                // A missing or unparseable error body must not throw, so parsing is wrapped and
                // the generic message is used instead.
                val payload = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                val userMsg = payload?.userMessage()?.let(ErrorMessage::Text)
                    ?: ErrorMessage.Resource(Res.string.error_generic)
                ApiResult.Error(userMsg, ErrorKind.QuotaExceeded)
            }
            else -> {
                val payload = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                val userMsg = payload?.userMessage()?.let(ErrorMessage::Text)
                    ?: ErrorMessage.Resource(Res.string.error_generic)
                ApiResult.Error(userMsg)
            }
        }
    } catch (t: Throwable) {
        // Any throwable ends up here, including cancellation of the calling coroutine, so this
        // function always returns a result instead of throwing. Connection failures map to
        // Network; everything else is logged and reported as generic.
        if (ConnectivityErrors.isConnectionError(t)) {
            ApiResult.Error(
                ErrorMessage.Resource(Res.string.error_server_unavailable),
                ErrorKind.Network
            )
        } else {
            t.printStackTrace()
            ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
        }
    }
}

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
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

class HistoryRepository(
    private val httpClient: HttpClient,
    private val sessionStore: AuthService,
    scope: CoroutineScope? = null,
) {
    suspend fun uploadLocalTranscript(
        summaryId: String,
        segments: List<LocalSegment>,
        language: String,
        wantSummary: Boolean,
        detectedLanguage: String,
        modelId: String,
        append: Boolean = false,
        startedAtMs: Long? = null,
        endedAtMs: Long? = null,
        speakerNames: Map<String, String>? = null,
        teamId: String? = null,
    ): ApiResult<LocalTranscriptResult> {
        val request = LocalTranscriptRequest(
            segments = segments,
            language = language,
            wantSummary = wantSummary,
            detectedLanguage = detectedLanguage,
            modelId = modelId,
            append = if (append) true else null,
            startedAtMs = startedAtMs,
            endedAtMs = endedAtMs,
            speakerNames = speakerNames?.takeIf { it.isNotEmpty() },
            teamId = teamId
        )
        return try {
            val response = httpClient.post("$baseUrl/summary/$summaryId/transcript/local") {
                contentType(ContentType.Application.Json)
                setBody(request)
                // Disables request, connect and socket timeouts for this call only, so a long
                // transcript upload or server-side summary is never cut off client-side; the call
                // waits until the server answers or the connection fails.
                timeout { disableTimeouts(this) }
            }

            when {
                response.status.isSuccess() ->
                    ApiResult.Success(response.body<LocalTranscriptResult>())
                // A 401 ignores the body and always reports an expired session with
                // ErrorKind.Auth.
                response.status == HttpStatusCode.Unauthorized ->
                    ApiResult.Error(ErrorMessage.Resource(Res.string.error_auth_expired), ErrorKind.Auth)
                response.status == HttpStatusCode.PaymentRequired -> {
                    // A 402 body may be missing or not parse; runCatching turns that into the
                    // generic message rather than an exception, and the kind stays QuotaExceeded.
                    val errBody = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val message = errBody?.message?.let { ErrorMessage.Text(it) } ?: ErrorMessage.Resource(Res.string.error_generic)
                    ApiResult.Error(message, ErrorKind.QuotaExceeded)
                }
                else -> {
                    val errBody = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val message = errBody?.message?.let { ErrorMessage.Text(it) } ?: ErrorMessage.Resource(Res.string.error_generic)
                    ApiResult.Error(message)
                }
            }
        } catch (t: Throwable) {
            // Connection failures map to ErrorKind.Network so callers can tell them from server
            // errors; any other throwable, including a body that fails to parse on success,
            // becomes a generic error.
            if (ConnectivityErrors.isConnectionError(t)) {
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                t.printStackTrace()
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
    }

}

package ai.garvozo.feature.history.data

import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.Outcome as ApiResult
import app.ui.AuthService
import app.ui.ErrorKind
import app.ui.ErrorMessage
import app.ui.NetworkErrorChecker
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

internal class HistoryRepository(
    private val httpClient: HttpClient,
    private val sessionStore: AuthService,
    private val baseUrl: String,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Marks a summary as containing no real speech. */
    suspend fun markNoSpeech(summaryId: String): ApiResult<Unit> =
        try {
            val response = httpClient.post("$baseUrl/summary/$summaryId/no-speech") {
                contentType(ContentType.Application.Json)
            }
            when {
                response.status.isSuccess() -> {
                    // The body is read only to consume it; a success reply that fails to parse as
                    // a string map throws and ends as a generic error, not Success.
                    response.body<Map<String, String>>()
                    ApiResult.Success(Unit)
                }
                response.status == HttpStatusCode.Unauthorized ->
                    ApiResult.Error(ErrorMessage.Resource(Res.string.error_auth_expired), ErrorKind.Auth)
                // Payment Required is tagged QuotaExceeded so callers can tell it apart from other
                // failures while still showing the server's text.
                response.status == HttpStatusCode.PaymentRequired -> {
                    // Parsing the error body may fail, so a failure yields null and falls back to
                    // the generic message instead of throwing.
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    ApiResult.Error(
                        body?.message()?.let(ErrorMessage::Text)
                            ?: ErrorMessage.Resource(Res.string.error_generic),
                        ErrorKind.QuotaExceeded,
                    )
                }
                else -> {
                    // Any other status carries no ErrorKind, only the server message or the
                    // generic one.
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    ApiResult.Error(
                        body?.message()?.let(ErrorMessage::Text)
                            ?: ErrorMessage.Resource(Res.string.error_generic),
                    )
                }
            }
        } catch (e: Throwable) {
            // Only connection failures map to Network; any other throwable, including a failed
            // success-body parse, gets the generic message.
            if (NetworkErrorChecker.isConnectionError(e)) {
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                e.printStackTrace()
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
}

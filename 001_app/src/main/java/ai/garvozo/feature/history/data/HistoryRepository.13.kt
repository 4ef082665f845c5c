package ai.garvozo.feature.history.data

import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.ErrorKind
import app.ui.ErrorMessage
import app.ui.NetworkErrorChecker
import app.ui.Outcome
import app.ui.AuthService as SessionStore
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

/**
 * Holds list state in state, starting as Loading; this method does not update state or listJob.
 */
class HistoryRepository(
    private val httpClient: HttpClient,
    private val sessionStore: SessionStore,
    private val baseUrl: String,
    private val scope: CoroutineScope
) {

    private val _state = MutableStateFlow<Outcome<List<SummaryDto>>>(Outcome.Loading)
    val state: StateFlow<Outcome<List<SummaryDto>>> = _state

    private var listJob: Job? = null

    /**
     * Asks the server to generate the summary for [timelineId] and maps the
     * HTTP response, including error bodies, into an [Outcome].
     */
    suspend fun generateSummary(timelineId: String): Outcome<Unit> {
        // Every path returns an Outcome: HTTP failures map by status and thrown exceptions map in
        // the catch, so callers never see an exception from this method.
        return try {
            // Sends no request body; only the JSON content type is set.
            val response: HttpResponse = httpClient.post("$baseUrl/summary/$timelineId/generate") {
                contentType(ContentType.Application.Json)
            }
            when {
                response.status.isSuccess() -> {
                    // The response body is read but not used.
                    @Suppress("UNUSED_VARIABLE") val ack = response.body<Map<String, String>>()
                    Outcome.Success(Unit)
                }
                // 401 is tagged ErrorKind.Auth so callers can tell an expired session apart from
                // other failures; the body is not read.
                response.status == HttpStatusCode.Unauthorized -> {
                    Outcome.Error(ErrorMessage.Resource(Res.string.error_auth_expired), ErrorKind.Auth)
                }
                response.status == HttpStatusCode.PaymentRequired -> {
                    // 402: show the backend message when present, else error_generic.
                    val dto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val msg = dto?.message?.let { ErrorMessage.Dynamic(it) } ?: ErrorMessage.Resource(Res.string.error_generic)
                    Outcome.Error(msg, ErrorKind.QuotaExceeded)
                }
                else -> {
                    // An error body that is missing or fails to parse is ignored via runCatching,
                    // and a null message falls back to error_generic instead of throwing.
                    val dto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val msg = dto?.message?.let { ErrorMessage.Dynamic(it) } ?: ErrorMessage.Resource(Res.string.error_generic)
                    Outcome.Error(msg)
                }
            }
        } catch (e: Throwable) {
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(ErrorMessage.Resource(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
    }

}

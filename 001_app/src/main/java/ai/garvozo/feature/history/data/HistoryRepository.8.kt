package ai.garvozo.feature.history.data

import ai.garvozo.PartialRequest
import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.ErrorKind
import app.ui.ErrorMessage
import app.ui.NetworkErrorChecker
import app.ui.Outcome
import app.ui.AuthService as SessionStore
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

class HistoryRepository(
    private val httpClient: HttpClient,
    private val sessionStore: SessionStore,
    private val baseUrl: String = "https://functions.example/api"
) {
    private val scope: CoroutineScope = MainScope()
    /**
     * Starts as Loading and is never updated in this class, so collectors of state only ever see
     * Loading from here.
     */
    private val mutableState = MutableStateFlow<Outcome<List<SummaryDto>>>(Outcome.Loading)
    val state: StateFlow<Outcome<List<SummaryDto>>> = mutableState

    private var job: Job? = null

    // Posts a partial summary request and maps the HTTP status or the failure to an Outcome.
    suspend fun fetchPartialSummary(
        sessionId: String,
        locale: String,
        startTimestamp: Long,
        endTimestamp: Long,
        transcript: String
    ): Outcome<PartialSummaryDto> {
        val payload = PartialRequest(
            sessionId = sessionId,
            locale = locale,
            startTimestamp = startTimestamp,
            endTimestamp = endTimestamp,
            transcript = transcript
        )
        return try {
            val response = httpClient.post("$baseUrl/summary/partial") {
                contentType(ContentType.Application.Json)
                setBody(payload)
            }

            when {
                response.status.isSuccess() -> {
                    val body = response.body<PartialSummaryDto>()
                    Outcome.Success(body)
                }

                // 401 is checked before the else branch so an expired session always shows the
                // auth message, whatever body the server sent.
                response.status == HttpStatusCode.Unauthorized -> {
                    Outcome.Error(
                        ErrorMessage.ResourceMessage(Res.string.error_auth_expired),
                        ErrorKind.Auth
                    )
                }

                else -> {
                    // A missing or unreadable error body falls back to the generic message instead
                    // of throwing, so this branch always yields an Outcome.Error.
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val message = body?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    // Only 402 gets a kind (QuotaExceeded); other non-success statuses such as 500
                    // or 404 carry a null kind and just the message.
                    val errorKind = if (response.status == HttpStatusCode.PaymentRequired) {
                        ErrorKind.QuotaExceeded
                    } else {
                        null
                    }
                    Outcome.Error(message, errorKind)
                }
            }
        } catch (throwable: Throwable) {
            // Connection failures map to the server-unavailable message with the Network kind; any
            // other exception is printed and reported as a generic error with no kind.
            if (NetworkErrorChecker.isConnectionError(throwable)) {
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                throwable.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }
    }
}

package ai.garvozo.feature.history.data

import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.ApiConfig
import app.ui.AuthService
import app.ui.ErrorKind
import app.ui.ErrorMessage
import app.ui.NetworkErrorChecker
import app.ui.Outcome
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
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

class HistoryRepository(
    private val httpClient: HttpClient,
    private val sessionStore: AuthService,
    private val scope: CoroutineScope,
) {
    private val mutableState = MutableStateFlow<Outcome<List<SummaryDto>>>(Outcome.Loading)

    val state: StateFlow<Outcome<List<SummaryDto>>> = mutableState

    private val baseUrl: String = ApiConfig.baseUrl()

    private var job: Job? = null

    // Changes the status of one summary on the server; on success the cached list is updated to match.
    suspend fun updateStatus(summaryId: String, status: String): Outcome<Unit> {
        val result = try {
            val response = httpClient.patch("$baseUrl/summary/$summaryId/status") {
                contentType(ContentType.Application.Json)
                setBody(UpdateStatusRequest(status))
            }
            when {
                response.status.isSuccess() -> Outcome.Success(Unit)
                response.status == HttpStatusCode.Unauthorized -> Outcome.Error(
                    ErrorMessage.Resource(Res.string.error_auth_expired),
                    ErrorKind.Auth
                )
                else -> {
                    // A body that fails to parse as InternalErrorResponse, or has no error text,
                    // falls back to the generic message instead of throwing.
                    val message = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                        ?.error?.let(ErrorMessage::Text) ?: ErrorMessage.Resource(Res.string.error_generic)
                    // 402 keeps the server's message but is tagged QuotaExceeded so callers can
                    // tell it apart from other failures.
                    if (response.status == HttpStatusCode.PaymentRequired) {
                        Outcome.Error(message, ErrorKind.QuotaExceeded)
                    } else {
                        Outcome.Error(message)
                    }
                }
            }
        } catch (throwable: Throwable) {
            // Connection failures map to a Network error; anything else is logged and reported as
            // generic, so this method never throws.
            if (NetworkErrorChecker.isConnectionError(throwable)) {
                Outcome.Error(
                    ErrorMessage.Resource(Res.string.error_server_unavailable),
                    ErrorKind.Network
                )
            } else {
                throwable.printStackTrace()
                Outcome.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
        // The cache changes only after the server confirmed success, never optimistically.
        if (result is Outcome.Success) {
            val state = mutableState.value
            // The cache is patched only when a list is already loaded; if the state is Loading or
            // Error the server change is not reflected until the next load.
            if (state is Outcome.Success) {
                // Rebuilds the list instead of mutating it so the StateFlow sees a new value and
                // emits; rows with other ids are kept as they are.
                mutableState.value = Outcome.Success(state.data.map { if (it.id == summaryId) it.copy(status = status) else it })
            }
        }
        return result
    }
}

package ai.garvozo.feature.history.data

import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.AuthService
import app.ui.ErrorKind
import app.ui.ErrorMessage
import app.ui.NetworkErrorChecker
import app.ui.Outcome
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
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
    private val sessionStore: AuthService,
    private val scope: CoroutineScope,
    private val baseUrl: String,
) {
    private val summariesState = MutableStateFlow<Outcome<List<SummaryDto>>>(Outcome.Idle)
    private val summaries: StateFlow<Outcome<List<SummaryDto>>> = summariesState.asStateFlow()
    private var job: Job? = null

    /**
     * Fetches the partial-summary interval in seconds from the server's summary config,
     * falling back to 900 seconds when the key is missing.
     */
    suspend fun fetchPartialSummaryIntervalSeconds(): Outcome<Long> {
        // Any exception from the request or body parsing ends up in getOrElse below, so this
        // function returns an Outcome instead of throwing.
        val outcome = runCatching {
            val response = httpClient.get("$baseUrl/summary/config")
            when {
                // The whole success body must deserialize as a map of string to Long; a
                // non-numeric value throws and is reported through the generic error path.
                response.status.isSuccess() -> Outcome.Success(
                    response.body<Map<String, Long>>(),
                )
                // An expired session is tagged ErrorKind.Auth so callers can tell it apart from
                // other failures.
                response.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(
                        ErrorMessage.Resource(Res.string.error_auth_expired),
                        ErrorKind.Auth,
                    )
                response.status == HttpStatusCode.PaymentRequired -> {
                    // A 402 body that fails to parse as InternalErrorResponse, or yields no text,
                    // falls back to the generic message, but the error keeps the QuotaExceeded
                    // kind.
                    val detail = response.runCatching { body<InternalErrorResponse>() }
                        .getOrNull()?.text()
                    Outcome.Error(
                        detail?.let(ErrorMessage::Text) ?: ErrorMessage.Resource(Res.string.error_generic),
                        ErrorKind.QuotaExceeded,
                    )
                }
                else -> {
                    val detail = response.runCatching { body<InternalErrorResponse>() }
                        .getOrNull()?.text()
                    Outcome.Error(
                        detail?.let(ErrorMessage::Text) ?: ErrorMessage.Resource(Res.string.error_generic),
                    )
                }
            }
        }.getOrElse { throwable ->
            if (NetworkErrorChecker.isConnectionError(throwable)) {
                Outcome.Error(
                    ErrorMessage.Resource(Res.string.error_server_unavailable),
                    ErrorKind.Network,
                )
            } else {
                // Only non-connection failures are printed; connection errors are expected and map
                // to the Network kind.
                throwable.printStackTrace()
                Outcome.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
        // Unwraps the raw config map into the interval: the key "partialSummaryIntervalSeconds" is
        // read and, when absent, 15L * 60L = 900 seconds is returned; errors pass through with
        // their message and kind unchanged.
        return when (outcome) {
            is Outcome.Success ->
                Outcome.Success(outcome.data["partialSummaryIntervalSeconds"] ?: 15L * 60L)
            is Outcome.Error -> Outcome.Error(outcome.message, outcome.kind)
            Outcome.Idle -> Outcome.Idle
        }
    }
}

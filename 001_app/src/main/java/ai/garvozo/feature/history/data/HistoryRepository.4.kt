package ai.garvozo.feature.history.data

import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.Outcome as ApiResult
import app.ui.AuthService
import app.ui.ErrorKind
import app.ui.ErrorMessage
import app.ui.NetworkErrorChecker
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

class HistoryRepository(
    private val httpClient: HttpClient,
    private val sessionStore: AuthService,
    private val baseUrl: String,
) {
    /**
     * SupervisorJob keeps one failed child from cancelling the others started in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Starts as Loading so collectors see a value before any request completes.
     */
    private val _state = MutableStateFlow<ApiResult<List<SummaryDto>>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<List<SummaryDto>>> = _state

    private var currentJob: Job? = null

    /** Emits Loading, then either the summary with the given [id] or an error result. */
    fun fetchSummary(id: String): Flow<ApiResult<SummaryDto>> = flow {
        // Each collection issues a fresh request; the flow never caches a previous result.
        emit(ApiResult.Loading)
        val result = try {
            val response = httpClient.get("$baseUrl/summary/$id")
            when {
                response.status.isSuccess() -> ApiResult.Success(response.body<SummaryDto>())
                // Unauthorized is mapped without reading the body, so any server text on a 401 is
                // ignored in favour of the auth-expired message.
                response.status == HttpStatusCode.Unauthorized -> ApiResult.Error(
                    ErrorMessage.Resource(Res.string.error_auth_expired),
                    ErrorKind.Auth,
                )
                response.status == HttpStatusCode.PaymentRequired ->
                    response.errorResult(ErrorKind.QuotaExceeded)
                else -> response.errorResult()
            }
        } catch (e: Throwable) {
            // Only connection failures are reported as server unavailable; every other exception,
            // including one from decoding a success body, becomes a generic error.
            if (NetworkErrorChecker.isConnectionError(e)) {
                ApiResult.Error(
                    ErrorMessage.Resource(Res.string.error_server_unavailable),
                    ErrorKind.Network,
                )
            } else {
                e.printStackTrace()
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
        emit(result)
    }

    // Uses the server's error text when the body parses and carries one, else the generic message.
    private suspend fun HttpResponse.errorResult(kind: ErrorKind? = null): ApiResult.Error {
        // A body that fails to parse as InternalErrorResponse, or parses with no error text, falls
        // back to the generic message instead of throwing.
        val message = runCatching { body<InternalErrorResponse>() }.getOrNull()?.error
            ?.let { serverMsg -> ErrorMessage.Text(serverMsg) }
            ?: ErrorMessage.Resource(Res.string.error_generic)
        // Without a kind the error is built with ApiResult.Error's own default kind.
        return if (kind != null) ApiResult.Error(message, kind) else ApiResult.Error(message)
    }
}

package ai.garvozo.feature.history.data

import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.Outcome as ApiResult
import app.ui.AuthService
import app.ui.NetworkErrorChecker as ConnectivityErrors
import app.ui.ErrorKind
import app.ui.ErrorMessage
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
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

    private val summariesState = MutableStateFlow<ApiResult<List<SummaryDto>>>(ApiResult.Loading)
    private val summaries: StateFlow<ApiResult<List<SummaryDto>>> = summariesState.asStateFlow()
    private var refreshJob: Job? = null

    /**
     * Cold flow: nothing is sent until collected, and each collection sends a new DELETE. It emits
     * Loading first, then exactly one Success or Error.
     */
    fun deleteSummary(summaryId: String): Flow<ApiResult<Unit>> = flow {
        emit(ApiResult.Loading)
        val result: ApiResult<Unit> = try {
            // summaryId is placed into the path as given, without encoding.
            val response = httpClient.delete("$baseUrl/summary/$summaryId")
            when {
                response.status.isSuccess() ->
                    ApiResult.Success(Unit)
                // 401 never reads the body; it always maps to the auth-expired message with
                // ErrorKind.Auth.
                response.status == HttpStatusCode.Unauthorized ->
                    ApiResult.Error(ErrorMessage.Resource(Res.string.error_auth_expired), ErrorKind.Auth)
                // 402 is the only non-2xx status that reads the server's message and tags it
                // QuotaExceeded, so callers can tell a quota limit apart from other failures.
                response.status == HttpStatusCode.PaymentRequired -> {
                    // An unreadable error body falls back to the generic message
                    val envelope = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val detail = envelope?.let { envelope.message }
                    ApiResult.Error(
                        detail?.let { ErrorMessage.Text(it) } ?: ErrorMessage.Resource(Res.string.error_generic),
                        ErrorKind.QuotaExceeded
                    )
                }
                else -> {
                    // Other statuses, such as 404 or 500, show the server's message when the body
                    // parses and has one, but carry no ErrorKind.
                    val envelope = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val detail = envelope?.let { envelope.message }
                    ApiResult.Error(
                        detail?.let { ErrorMessage.Text(it) } ?: ErrorMessage.Resource(Res.string.error_generic)
                    )
                }
            }
        } catch (e: Throwable) {
            // Only errors that isConnectionError recognizes count as Network; any other throwable
            // is printed and reported as a generic error with no kind.
            if (ConnectivityErrors.isConnectionError(e)) {
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                e.printStackTrace()
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
        emit(result)
    }

}

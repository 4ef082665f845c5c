package ai.garvozo.feature.history.data

import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.AuthService as AccountService
import app.ui.Outcome as ApiResult
import app.ui.NetworkErrorChecker as ConnectivityErrors
import app.ui.ErrorKind
import app.ui.ErrorMessage
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

class HistoryRepository(
    private val baseUrl: String,
    private val httpClient: HttpClient,
    private val sessionStore: AccountService
) {

    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Starts as Loading; generateSummary never writes to this flow.
     */
    private val mutableState = MutableStateFlow<ApiResult<List<SummaryDto>>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<List<SummaryDto>>> = mutableState

    private var job: Job? = null

    // Asks the server to generate the summary with the given id and maps the outcome to a result.
    suspend fun generateSummary(summaryId: String): ApiResult<Unit> {
        val res: ApiResult<Map<String, String>> = try {
            val url = "$baseUrl/summary/$summaryId/generate-summary"
            val response: HttpResponse = httpClient.post(url) {
                contentType(ContentType.Application.Json)
            }
            when {
                response.status.isSuccess() -> {
                    ApiResult.Success(response.body<Map<String, String>>())
                }

                // A 401 never reads the body; it always maps to the auth-expired message with the
                // Auth kind.
                response.status == HttpStatusCode.Unauthorized -> ApiResult.Error(
                    ErrorMessage.Resource(Res.string.error_auth_expired), kind = ErrorKind.Auth
                )

                response.status == HttpStatusCode.PaymentRequired -> {
                    // A 402 body that is missing or fails to parse falls back to the generic
                    // message, but the kind stays QuotaExceeded so callers can still react to the
                    // quota.
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    ApiResult.Error(
                        message = body?.message?.let(ErrorMessage::Text)
                            ?: ErrorMessage.Resource(Res.string.error_generic),
                        kind = ErrorKind.QuotaExceeded
                    )
                }

                else -> {
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    ApiResult.Error(
                        message = body?.message?.let(ErrorMessage::Text)
                            ?: ErrorMessage.Resource(Res.string.error_generic)
                    )
                }
            }
        } catch (e: Throwable) {
            // Connection failures become a Network error with the server-unavailable message; any
            // other throwable, including a body that fails to parse on success, becomes a generic
            // error.
            if (ConnectivityErrors.isConnectionError(e)) {
                ApiResult.Error(
                    ErrorMessage.Resource(Res.string.error_server_unavailable),
                    kind = ErrorKind.Network,
                )
            } else {
                // Only unexpected throwables are printed; connection errors are not logged.
                e.printStackTrace()
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
        // The success body is only checked to parse as a string map and is then dropped; callers
        // get Unit, while error message and kind pass through unchanged.
        return when (res) {
            is ApiResult.Success -> ApiResult.Success(Unit)
            is ApiResult.Error -> ApiResult.Error(res.message, res.kind)
            is ApiResult.Loading -> ApiResult.Loading
        }
    }
}

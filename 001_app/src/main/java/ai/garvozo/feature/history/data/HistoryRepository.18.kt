package ai.garvozo.feature.history.data

import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.Outcome as ApiResult
import app.ui.AuthService
import app.ui.NetworkErrorChecker as ConnectivityErrors
import app.ui.ErrorKind
import app.ui.ErrorMessage
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.HttpStatusCode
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
    private val httpClient: HttpClient,
    private val sessionStore: AuthService
) {

    private val baseUrl: String = sessionStore.baseUrl
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Starts as Loading; loadSummaries never updates it.
     */
    private val mutableState = MutableStateFlow<ApiResult<List<SummaryDto>>>(ApiResult.Loading)
    val state: StateFlow<ApiResult<List<SummaryDto>>> = mutableState

    private var job: Job? = null

    suspend fun loadSummaries(): ApiResult<List<SummaryDto>> {
        // Query the server for each in-progress status explicitly.
        val inProgressStatuses = listOf(
            "TRANSCRIBING_LOCAL",
            "DIARIZING_LOCAL",
            "UPLOADING_TRANSCRIPT",
            "RECORDING",
            "PROCESSING",
        )
        // We query per status and merge; a single failed status shouldn't drop the others.
        val results = ArrayList<SummaryDto>()
        // Requests run sequentially, one per status, so total latency is the sum of all five
        // calls.
        for (status in inProgressStatuses) {
            // runCatching also catches body deserialization failures on a success response,
            // turning them into a per-status error instead of aborting the loop.
            val result: ApiResult<List<SummaryDto>> = runCatching {
                val response = httpClient.get("${baseUrl}/summary") {
                    parameter("status", status)
                }
                when {
                    response.status.isSuccess() -> ApiResult.Success(response.body<List<SummaryDto>>())
                    response.status == HttpStatusCode.Unauthorized ->
                        ApiResult.Error(ErrorMessage.Resource(Res.string.error_auth_expired), ErrorKind.Auth)
                    response.status == HttpStatusCode.PaymentRequired -> {
                        // The error body is optional; if it can't be parsed or has no message, the
                        // generic resource text is used instead.
                        val error = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                        val message = error?.message?.let { ErrorMessage.Text(it) }
                            ?: ErrorMessage.Resource(Res.string.error_generic)
                        ApiResult.Error(message, ErrorKind.QuotaExceeded)
                    }
                    else -> {
                        val error = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                        val message = error?.message?.let { ErrorMessage.Text(it) }
                            ?: ErrorMessage.Resource(Res.string.error_generic)
                        ApiResult.Error(message)
                    }
                }
            }.getOrElse { e ->
                if (ConnectivityErrors.isConnectionError(e)) {
                    ApiResult.Error(ErrorMessage.Resource(Res.string.error_server_unavailable), ErrorKind.Network)
                } else {
                    e.printStackTrace()
                    ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
                }
            }
            // Only successful responses contribute; results are appended in the order of
            // inProgressStatuses, with no de-duplication across statuses.
            if (result is ApiResult.Success) results.addAll(result.data)
        }
        // Always Success, even when every status request failed; per-status errors are built but
        // discarded, so an empty list may mean either no data or total failure.
        return ApiResult.Success(results)
    }

}

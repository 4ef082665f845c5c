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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

class HistoryRepository(
    private val httpClient: HttpClient,
    private val sessionStore: AuthService
) {
    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, so polling can be
     * started again.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mutableState = MutableStateFlow<Outcome<List<SummaryDto>>>(Outcome.Idle)
    val state: StateFlow<Outcome<List<SummaryDto>>> = mutableState
    private val baseUrl: String = ""
    private var job: Job? = null

    fun startPolling(isActive: () -> Boolean, intervalMs: Long = 12_000) {
        // Cancelling the previous job keeps at most one poller running, so repeated calls never
        // stack refreshes.
        job?.cancel()
        job = scope.launch {
            // Refresh periodically for as long as the caller still wants updates.
            while (isActive()) {
                // The wait comes first, so the first refresh runs one interval after start, 12
                // seconds by default, not at once.
                delay(intervalMs)
                refreshSummaries()
            }
        }
    }

    /**
     * This turns false once the loop ends because isActive returned false, even without
     * stopPolling.
     */
    fun isPolling(): Boolean = job?.isActive == true

    fun stopPolling() {
        job?.cancel()
        job = null
    }

    suspend fun refreshSummaries() {
        println("HistoryRepo: Refreshing summaries...")
        val nextState = fetchSummaries()
        when (nextState) {
            is Outcome.Success -> {
                mutableState.value = nextState
            }
            is Outcome.Error -> {
                // A failed refresh never replaces a list already shown; the error only reaches the
                // state when there is no earlier success to keep.
                if (mutableState.value is Outcome.Success) {
                    // Keep the cached list visible when a refresh fails.
                    println("HistoryRepo: Refresh failed, keeping cached list. error=${(nextState as? Outcome.Error)?.message}")
                } else {
                    mutableState.value = nextState
                }
            }
            is Outcome.Idle -> {}
        }
    }

    private suspend fun fetchSummaries(): Outcome<List<SummaryDto>> {
        println("HistoryRepo: Fetching summaries from API")
        return try {
            val response = httpClient.get("$baseUrl/summary")

            if (response.status.isSuccess()) {
                val list = response.body<List<SummaryDto>>()
                Outcome.Success(list)
            } else if (response.status == HttpStatusCode.Unauthorized) {
                Outcome.Error(
                    ErrorMessage.ResourceMessage(Res.string.error_auth_expired),
                    ErrorKind.Auth,
                )
            } else {
                // The body may not parse as an error response; that case falls back to the generic
                // message instead of throwing.
                val errorBody = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                Outcome.Error(
                    message = errorBody?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic),
                    kind = if (response.status == HttpStatusCode.PaymentRequired) ErrorKind.QuotaExceeded else null,
                )
            }
        } catch (e: Throwable) {
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(
                    message = ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                    kind = ErrorKind.Network,
                )
            } else {
                e.printStackTrace()
                Outcome.Error(
                    message = ErrorMessage.ResourceMessage(Res.string.error_generic),
                )
            }
        }
    }

}

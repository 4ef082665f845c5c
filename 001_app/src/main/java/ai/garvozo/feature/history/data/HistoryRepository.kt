package ai.garvozo.feature.history.data

import app.ui.ApiConfig
import app.ui.Outcome as ApiResult
import app.ui.AuthService as SessionStore
import app.ui.createScope
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HistoryRepository(
    private val httpClient: HttpClient,
    private val sessionStore: SessionStore,
) {
    private val scope = createScope("history-repo", Dispatchers.IO)

    /**
     * Starts as Loading, so collectors see a loading state until the first fetch reports a result.
     */
    private val mutableState = MutableStateFlow<ApiResult<List<SummaryDto>>>(ApiResult.Loading)
    /**
     * Exposed read-only, so only this repository can change the published state.
     */
    val state: StateFlow<ApiResult<List<SummaryDto>>> = mutableState.asStateFlow()

    private val baseUrl = ApiConfig.baseUrl()
    private var job: Job? = null

    init {
        // Refetch the summary list whenever the session store reports changed sessions.
        scope.launch {
            // This collection lasts as long as the scope. Only SessionsChanged triggers a refetch,
            // and every other event is ignored.
            sessionStore.observeEvents().collect { event ->
                when (event) {
                    SessionEvent.SessionsChanged -> fetchHistory()
                    else -> Unit
                }
            }
        }
    }
}

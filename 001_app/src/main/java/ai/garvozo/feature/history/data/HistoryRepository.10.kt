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
    private val scope: CoroutineScope,
    private val baseUrl: String,
) {
    private val mutableState = MutableStateFlow<Outcome<List<SummaryDto>>>(Outcome.Idle)
    val state: StateFlow<Outcome<List<SummaryDto>>> = mutableState
    private var job: Job? = null

    /**
     * Cold flow: each collector sends its own request and gets Idle, then exactly one outcome. It
     * never updates state.
     */
    fun observeTimeline(summaryId: String): Flow<Outcome<List<PartialSummaryDto>>> = flow {
        emit(Outcome.Idle)
        val outcome = try {
            val response = httpClient.get(
                "$baseUrl/summary/$summaryId/timeline",
            )
            when {
                response.status.isSuccess() -> {
                    val dto = response.body<List<PartialSummaryDto>>()
                        Outcome.Success(dto)
                }

                // The body is not read here; a 401 always maps to the auth-expired text with the
                // Auth kind.
                response.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(
                        ErrorMessage.ResourceMessage(Res.string.error_auth_expired),
                        kind = ErrorKind.Auth,
                    )
                response.status == HttpStatusCode.PaymentRequired -> {
                    // The error body is optional; if it is missing or doesn't decode, runCatching
                    // yields null and the generic message is used.
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()

                    val message = body?.message

                    // A server-supplied message is shown as is; the bundled generic text is only
                    // the fallback.
                    val text = if (message != null) ErrorMessage.DynamicMessage(message)
                    else ErrorMessage.ResourceMessage(Res.string.error_generic)

                    Outcome.Error(
                        text,
                        kind = ErrorKind.QuotaExceeded,
                    )
                }

                else -> {
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()

                    val message = body?.message

                    val text = if (message != null) ErrorMessage.DynamicMessage(message)
                    else ErrorMessage.ResourceMessage(Res.string.error_generic)

                    // Other non-success statuses carry no kind, so they don't match the Auth,
                    // QuotaExceeded or Network handling.
                    Outcome.Error(text)
                }
            }
        } catch (t: Throwable) {
            if (NetworkErrorChecker.isConnectionError(t)) {
                Outcome.Error(
                    message = ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                    kind = ErrorKind.Network,
                )
            } else {
                // Only non-connection failures print a stack trace.
                t.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }
        emit(outcome)
    }


}

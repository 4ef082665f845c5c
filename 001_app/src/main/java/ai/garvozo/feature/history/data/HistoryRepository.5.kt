package ai.garvozo.feature.history.data

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.data.InternalErrorResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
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
import app.ui.AuthService
import app.ui.ErrorKind
import app.ui.ErrorMessage
import app.ui.NetworkErrorChecker
import app.ui.Outcome

class HistoryRepository() {

    /**
     * These must be assigned before observeTranscript is collected, or the request throws an
     * uninitialized-property error, which the catch below turns into a generic error.
     */
    private lateinit var baseUrl: String
    private lateinit var httpClient: HttpClient
    private lateinit var sessionStore: AuthService
    private lateinit var scope: CoroutineScope
    private var job: Job? = null

    private val mutableState = MutableStateFlow<Outcome<List<SummaryDto>>>(Outcome.Idle)
    val state: StateFlow<Outcome<List<SummaryDto>>> = mutableState.asStateFlow()

    fun observeTranscript(summaryId: String): Flow<Outcome<List<TranscriptSegmentDto>>> = flow {
        // Idle is emitted first, so a collector sees a non-loading state before the request
        // finishes.
        emit(Outcome.Idle)

        // A null response or a null message both map to the generic resource string.
        fun InternalErrorResponse?.toMessage() =
            this?.message?.let { ErrorMessage.DynamicMessage(it) }
                ?: ErrorMessage.ResourceMessage(Res.string.error_generic)

        // The result is emitted outside the try so that downstream failures are not caught here.
        val outcome: Outcome<List<TranscriptSegmentDto>> =
            try {
                val response =
                    httpClient.request(
                        urlString = "$baseUrl/summary/$summaryId/transcript",
                    ) {
                        method = HttpMethod.Get
                    }
                when {
                    response.status.isSuccess() ->
                        Outcome.Success(
                            response.body<List<TranscriptSegmentDto>>(),
                        )

                    // An unauthorized status carries no server message; it always maps to the
                    // auth-expired resource and the Auth kind.
                    response.status == HttpStatusCode.Unauthorized ->
                        Outcome.Error(
                            ErrorMessage.ResourceMessage(Res.string.error_auth_expired),
                            ErrorKind.Auth,
                        )

                    response.status == HttpStatusCode.PaymentRequired -> {
                        // The quota error keeps any server message but always carries the
                        // QuotaExceeded kind, even when the body fails to parse.
                        val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                        Outcome.Error(
                            body.toMessage(),
                            ErrorKind.QuotaExceeded,
                        )
                    }

                    else -> {
                        // A body that cannot be parsed as the error shape yields null, so the
                        // message falls back to the generic resource.
                        val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                        Outcome.Error(body.toMessage())
                    }
                }
            } catch (connection: Throwable) {
                // Only connection failures are reported as a network error; every other throwable
                // is logged and shown as the generic message.
                if (NetworkErrorChecker.isConnectionError(connection)) {
                    Outcome.Error(
                        ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                        ErrorKind.Network,
                    )
                } else {
                    connection.printStackTrace()
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
                }
            }
        emit(outcome)
    }
}

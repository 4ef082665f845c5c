package ai.garvozo.feature.history.data

import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.AuthService as AccountService
import app.ui.Outcome as ApiResult
import app.ui.ErrorKind
import app.ui.ErrorMessage
import app.ui.NetworkErrorChecker
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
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
    private val sessionStore: AccountService,
    private val scope: CoroutineScope,
    private val mutableState: MutableStateFlow<ApiResult<List<SummaryDto>>>,
    private val state: StateFlow<ApiResult<List<SummaryDto>>>,
    private val baseUrl: String,
) {

    private var job: Job? = null

    // Sends the speaker update and emits a single result; request and response errors become ApiResult.Error.
    fun updateSpeakers(summaryId: String, speakerNames: String): Flow<ApiResult<Unit>> = flow {
        emit(try {
            val response = httpClient.put(
                "$baseUrl/summary/$summaryId/speakers",
            ) {
                contentType(ContentType.Application.Json)
                setBody(UpdateSpeakersRequest(speakerNames))
            }

            // Defined inside the try so the body is read only on the failing branches that call
            // it, and any read failure still lands in the catch below.
            suspend fun errorMessage(): ErrorMessage {
                // A missing or non-JSON error body, or one without a message, falls back to the
                // generic resource string instead of throwing.
                val backendError = runCatching { response.body<InternalErrorResponse>() }.getOrNull()?.message
                return if (backendError != null) {
                    ErrorMessage.DynamicMessage(backendError)
                } else {
                    ErrorMessage.ResourceMessage(Res.string.error_generic)
                }
            }

            when {
                response.status.isSuccess() -> ApiResult.Success(Unit)
                // Unauthorized never reads the backend body; it always maps to the auth-expired
                // string with ErrorKind.Auth.
                response.status == HttpStatusCode.Unauthorized -> ApiResult.Error(
                    ErrorMessage.ResourceMessage(Res.string.error_auth_expired),
                    kind = ErrorKind.Auth,
                )
                // Payment Required keeps the backend's message when present but is tagged
                // QuotaExceeded so callers can tell it apart from other failures.
                response.status == HttpStatusCode.PaymentRequired -> ApiResult.Error(
                    errorMessage(),
                    kind = ErrorKind.QuotaExceeded,
                )
                else -> ApiResult.Error(errorMessage())
            }
        } catch (e: Throwable) {
            // Connection failures get the server-unavailable string and ErrorKind.Network; every
            // other exception is printed and reported with the generic string and no kind.
            if (NetworkErrorChecker.isConnectionError(e)) {
                ApiResult.Error(
                    ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                    kind = ErrorKind.Network,
                )
            } else {
                e.printStackTrace()
                ApiResult.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        })
    }
}

package ai.garvozo.feature.history.data

import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.Outcome as ApiResult
import app.ui.NetworkErrorChecker as ConnectivityErrors
import app.ui.ErrorKind
import app.ui.ErrorMessage
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.prepareGet
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

/**
 * Each call to findKeywordMatches returns a cold flow, so every collector sends its own request.
 */
class HistoryRepository(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    /**
     * Fetches the keyword matches of the summary `summaryId`.
     *
     * Emits `ApiResult.Loading` first, then `ApiResult.Success` with the matches on a 2xx
     * response. Otherwise emits `ApiResult.Error`: auth-expired on 401, the server's message
     * (or a generic one) with the quota kind on 402, the server's message (or a generic one)
     * on any other status, and server-unavailable on connection errors.
     */
    fun findKeywordMatches(
        summaryId: String
    ): Flow<ApiResult<List<KeywordMatchDto>>> = flow {
        emit(ApiResult.Loading)
        val result: ApiResult<List<KeywordMatchDto>> = try {
            val url = "$baseUrl/summary/$summaryId/matches"
            val response = httpClient.prepareGet(url).execute()
            when {
                response.status.isSuccess() -> {
                    val matches: List<KeywordMatchDto> = response.body()
                    ApiResult.Success(matches)
                }
                response.status == HttpStatusCode.Unauthorized -> ApiResult.Error(
                    message = ErrorMessage.Resource(Res.string.error_auth_expired),
                    kind = ErrorKind.Auth
                )
                response.status == HttpStatusCode.PaymentRequired ->
                    ApiResult.Error(
                        message = try {
                            // A 402 body is read as the server's error object; a null message or
                            // an unreadable body both yield the generic message, and the kind
                            // stays QuotaExceeded either way.
                            response.body<InternalErrorResponse>().a()
                                ?.let(ErrorMessage::Text)
                                ?: ErrorMessage.Resource(Res.string.error_generic)
                        } catch (e: Throwable) {
                            ErrorMessage.Resource(Res.string.error_generic)
                        },
                        kind = ErrorKind.QuotaExceeded
                    )
                else -> ApiResult.Error(
                    message = try {
                        // Any non-2xx status other than 401 and 402 lands here; the body may be
                        // empty or not an error object, so a failed decode falls back to the
                        // generic message rather than escaping to the outer catch.
                        response.body<InternalErrorResponse>().a()
                            ?.let(ErrorMessage::Text)
                            ?: ErrorMessage.Resource(Res.string.error_generic)
                    } catch (e: Throwable) {
                        ErrorMessage.Resource(Res.string.error_generic)
                    }
                )
            }
        } catch (e: Throwable) {
            // Exceptions from the request, including a failed decode of a 2xx body, reach this
            // catch; only connection failures are reported as Network, everything else becomes a
            // generic error with no kind.
            if (ConnectivityErrors.isConnectionError(e)) {
                ApiResult.Error(
                    message = ErrorMessage.Resource(Res.string.error_server_unavailable),
                    kind = ErrorKind.Network
                )
            } else {
                e.printStackTrace()
                ApiResult.Error(message = ErrorMessage.Resource(Res.string.error_generic))
            }
        }
        // Exactly two values are emitted per collection: Loading, then one Success or Error.
        emit(result)
    }

}

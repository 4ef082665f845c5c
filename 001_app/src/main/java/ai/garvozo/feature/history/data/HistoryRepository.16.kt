package ai.garvozo.feature.history.data

import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.AuthService
import app.ui.ErrorKind
import app.ui.ErrorMessage
import app.ui.NetworkErrorChecker
import app.ui.Outcome
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

/**
 * Requests go to baseUrl with the summary id inserted into the path as given.
 */
class HistoryRepository(
    private val sessionStore: AuthService,
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    // Sends a POST request asking the server to reprocess one summary and turns the reply,
    // or any failure, into an outcome.
    suspend fun reprocessSummary(summaryId: String): Outcome<Unit> {
        // Every path, including thrown exceptions, ends in an Outcome, so this function does not
        // throw to its caller.
        val rawResult: Outcome<Map<String, String>> = try {
            val response = httpClient.post("$baseUrl/summary/$summaryId/reprocess") {
                contentType(ContentType.Application.Json)
            }

            when {
                response.status.isSuccess() -> {
                    val data = response.body<Map<String, String>>()
                    Outcome.Success(data)
                }

                // A 401 is reported with the Auth kind and a fixed expired-session text; no body
                // is read.
                response.status == HttpStatusCode.Unauthorized -> {
                    Outcome.Error(
                        ErrorMessage.ResourceMessage(Res.string.error_auth_expired),
                        ErrorKind.Auth
                    )
                }

                response.status == HttpStatusCode.PaymentRequired -> {
                    // A 402 body that cannot be parsed still yields a quota error, falling back to
                    // the generic text instead of throwing into the outer catch.
                    val error = try {
                        response.body<InternalErrorResponse>()
                    } catch (e: Throwable) {
                        null
                    }
                    val errorMsg = error?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(errorMsg, ErrorKind.QuotaExceeded)
                }

                else -> {
                    val error = try {
                        response.body<InternalErrorResponse>()
                    } catch (e: Throwable) {
                        null
                    }
                    // Use server message if available
                    val errorMsg = error?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(errorMsg)
                }
            }
        } catch (e: Throwable) {
            // Connection failures get the Network kind and a server-unavailable text; every other
            // exception, including a failed body decode on success, becomes a generic error with
            // no kind given.
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(
                    ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                    ErrorKind.Network
                )
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }

        // The decoded map is only used to tell success from failure; its contents are dropped and
        // callers get Unit, while error message and kind pass through unchanged.
        return when (rawResult) {
            is Outcome.Success -> Outcome.Success(Unit)
            is Outcome.Error -> Outcome.Error(rawResult.message, rawResult.kind)
            is Outcome.Idle -> Outcome.Idle
        }
    }

}

/*
 * Fetches the supported-language list from the backend and turns each HTTP status, and exceptions
 * thrown during the request, into an Outcome, so callers branch on Success or Error instead of
 * catching. Error messages are either localized resources or the server's own text.
 */
package app.ui

import ai.garvozo.data.repository.SupportedLanguage
import ai.garvozo.feature.data.InternalErrorResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

class LanguageRepository(
    private val httpClient: HttpClient,
    private val baseUrl: String = CaptureUrls.wsBase,
) {

    /**
     * Statuses are checked in order: any 2xx decodes the list, 401 maps to Auth, 402 to
     * QuotaExceeded, and any other status to an Error with no kind.
     */
    suspend fun fetchLanguages(): Outcome<List<SupportedLanguage>> {
        return try {
            val response = httpClient.get("$baseUrl/api/languages")
            when {
                response.status.isSuccess() -> Outcome.Success(response.body<List<SupportedLanguage>>())
                response.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                response.status == HttpStatusCode.PaymentRequired -> {
                    // A missing body, or one that does not parse as InternalErrorResponse, yields
                    // null here, so the generic message is used instead of failing.
                    val backendError = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val message = backendError?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(message, ErrorKind.QuotaExceeded)
                }
                else -> {
                    val backendError = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val message = backendError?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(message)
                }
            }
        } catch (e: Throwable) {
            // This also catches failures from decoding a 2xx body. Only exceptions the checker
            // treats as connection problems get the Network kind; others are printed and reported
            // generically.
            when {
                NetworkErrorChecker.isConnectionError(e) ->
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_server_unavailable), ErrorKind.Network)
                else -> {
                    e.printStackTrace()
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
                }
            }
        }
    }
}

/*
 * Wraps each keyword-list and keyword HTTP endpoint as a cold Flow that emits Outcome.Idle and
 * then one Outcome built from the response. Every method follows the same path. It sends one Ktor
 * request under the shared baseUrl and maps 2xx to Success and 401 to an auth error. 402 becomes a
 * quota error carrying the server's message when one can be decoded, and any other status becomes
 * a plain error. Thrown exceptions are split by NetworkErrorChecker into network and generic
 * errors, so a change to this mapping has to be repeated in all six methods.
 */
package app.ui

import ai.garvozo.feature.data.InternalErrorResponse
import ai.garvozo.feature.keywords.data.AddKeywordRequest
import ai.garvozo.feature.keywords.data.CreateListRequest
import ai.garvozo.feature.keywords.data.KeywordDto
import ai.garvozo.feature.keywords.data.KeywordListDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

/**
 * Implements KeywordRepository over HTTP and keeps no state beyond the injected client and the
 * base URL, so instances can be shared between callers.
 */
class KeywordRemoteDataSource(
    private val httpClient: HttpClient
) : KeywordRepository {

    /**
     * Read once when the instance is built, so a later change to CaptureUrls.wsBase does not reach
     * an existing instance; every endpoint path is appended to it.
     */
    private val baseUrl = CaptureUrls.wsBase

    /**
     * The request runs only when the flow is collected, and each new collector sends a fresh GET.
     * A collector receives exactly two values: Idle first, then the result or error.
     */
    override fun observeKeywordLists(): Flow<Outcome<List<KeywordListDto>>> = flow {
        // Emitted before any network work so the collector gets a value at once, ahead of the
        // slower response.
        emit(Outcome.Idle)
        val outcome: Outcome<List<KeywordListDto>> = try {
            val response = httpClient.get("$baseUrl/keyword-lists") {}

            when {
                // isSuccess accepts any 200..299 status. If decoding the list throws, the
                // exception lands in the catch below instead of producing Success.
                response.status.isSuccess() -> Outcome.Success(response.body<List<KeywordListDto>>())
                // A 401 maps to the fixed auth-expired message with ErrorKind.Auth, and the
                // response body is never read.
                response.status == HttpStatusCode.Unauthorized -> Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                response.status == HttpStatusCode.PaymentRequired -> {
                    // runCatching turns an empty or non-matching error body into null instead of
                    // an exception, so a badly formed 402 still yields a quota error and not the
                    // catch path.
                    val errorDto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    // Uses the server's text only when both the DTO and its message are non-null.
                    // For example, a body whose message field is missing falls back to the generic
                    // resource string.
                    val msg = errorDto?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    // ErrorKind.QuotaExceeded lets callers tell a 402 apart from other failures
                    // even when the message is the generic one.
                    Outcome.Error(msg, ErrorKind.QuotaExceeded)
                }
                else -> {
                    // Same fallback as for 402. A 404 or 500 with a readable message shows that
                    // message, otherwise the generic string.
                    val errorDto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val msg = errorDto?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    // No ErrorKind is passed here, unlike the 401 and 402 branches.
                    Outcome.Error(msg)
                }
            }
        } catch (e: Throwable) {
            // Exceptions the checker recognises as connection failures become the
            // server-unavailable message with ErrorKind.Network.
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                // Every other exception, including a body that fails to decode on a 2xx, is
                // printed and reported with the generic message.
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }
        // The emit sits outside the try, so an exception thrown downstream while handling this
        // value is not caught and turned into an error Outcome.
        emit(outcome)
    }

    override fun createKeywordList(name: String): Flow<Outcome<KeywordListDto>> = flow {
        emit(Outcome.Idle)
        val outcome: Outcome<KeywordListDto> = try {
            // Creates a list by POSTing its name to the collection path; the decoded body on
            // success is the created list.
            val response = httpClient.post("$baseUrl/keyword-lists") {
                // The JSON content type is declared so the request body is sent as JSON.
                contentType(ContentType.Application.Json)
                setBody(CreateListRequest(name))
            }

            when {
                response.status.isSuccess() -> Outcome.Success(response.body<KeywordListDto>())
                response.status == HttpStatusCode.Unauthorized -> Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                response.status == HttpStatusCode.PaymentRequired -> {
                    val errorDto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val msg = errorDto?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg, ErrorKind.QuotaExceeded)
                }
                else -> {
                    val errorDto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val msg = errorDto?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg)
                }
            }
        } catch (e: Throwable) {
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }
        emit(outcome)
    }

    /**
     * Shares its status and exception mapping with the other methods; only the request differs.
     */
    override fun renameKeywordList(listId: String, name: String): Flow<Outcome<KeywordListDto>> = flow {
        emit(Outcome.Idle)
        val outcome: Outcome<KeywordListDto> = try {
            // Renames with a PUT to the list's own path and reuses CreateListRequest to carry the
            // new name. For example, listId "a1" targets "<baseUrl>/keyword-lists/a1".
            val response = httpClient.put("$baseUrl/keyword-lists/$listId") {
                contentType(ContentType.Application.Json)
                setBody(CreateListRequest(name))
            }

            when {
                response.status.isSuccess() -> Outcome.Success(response.body<KeywordListDto>())
                response.status == HttpStatusCode.Unauthorized -> Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                response.status == HttpStatusCode.PaymentRequired -> {
                    val errorDto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val msg = errorDto?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg, ErrorKind.QuotaExceeded)
                }
                else -> {
                    val errorDto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val msg = errorDto?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg)
                }
            }
        } catch (e: Throwable) {
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }
        emit(outcome)
    }

    /**
     * Returns the created keyword as a KeywordDto instead of the whole list.
     */
    override fun addKeyword(listId: String, keyword: String): Flow<Outcome<KeywordDto>> = flow {
        emit(Outcome.Idle)
        val outcome: Outcome<KeywordDto> = try {
            // Posts to the keywords collection nested under the given list.
            val response = httpClient.post("$baseUrl/keyword-lists/$listId/keywords") {
                contentType(ContentType.Application.Json)
                setBody(AddKeywordRequest(keyword))
            }

            when {
                response.status.isSuccess() -> Outcome.Success(response.body<KeywordDto>())
                response.status == HttpStatusCode.Unauthorized -> Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                response.status == HttpStatusCode.PaymentRequired -> {
                    val errorDto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val msg = errorDto?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg, ErrorKind.QuotaExceeded)
                }
                else -> {
                    val errorDto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val msg = errorDto?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg)
                }
            }
        } catch (e: Throwable) {
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }
        emit(outcome)
    }

    /**
     * Produces Outcome<Unit> because a successful delete carries no data the caller needs.
     */
    override fun deleteKeywordList(listId: String): Flow<Outcome<Unit>> = flow {
        emit(Outcome.Idle)
        val outcome: Outcome<Unit> = try {
            // DELETE is sent without a body.
            val response = httpClient.delete("$baseUrl/keyword-lists/$listId")

            when {
                // Any 2xx counts as deleted and the response body is never read, so a 204 with no
                // content succeeds too.
                response.status.isSuccess() -> Outcome.Success(Unit)
                response.status == HttpStatusCode.Unauthorized -> Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                // A 402 is still mapped here, so quota errors can arise from deletes as well.
                response.status == HttpStatusCode.PaymentRequired -> {
                    val errorDto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val msg = errorDto?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg, ErrorKind.QuotaExceeded)
                }
                else -> {
                    val errorDto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val msg = errorDto?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg)
                }
            }
        } catch (e: Throwable) {
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }
        emit(outcome)
    }

    /**
     * Identifies the keyword by its text rather than an id, matching how addKeyword sends only the
     * text.
     */
    override fun deleteKeyword(listId: String, keyword: String): Flow<Outcome<Unit>> = flow {
        emit(Outcome.Idle)
        val outcome: Outcome<Unit> = try {
            // Both values are inserted into the path as given. For example, listId "a1" and
            // keyword "kotlin" give "<baseUrl>/keyword-lists/a1/keywords/kotlin".
            val response = httpClient.delete("$baseUrl/keyword-lists/$listId/keywords/$keyword")

            when {
                // Like deleteKeywordList, success ignores the body and yields Unit.
                response.status.isSuccess() -> Outcome.Success(Unit)
                response.status == HttpStatusCode.Unauthorized -> Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                response.status == HttpStatusCode.PaymentRequired -> {
                    val errorDto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val msg = errorDto?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg, ErrorKind.QuotaExceeded)
                }
                else -> {
                    val errorDto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val msg = errorDto?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg)
                }
            }
        } catch (e: Throwable) {
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }
        // Always the second and last emission of this flow.
        emit(outcome)
    }
}

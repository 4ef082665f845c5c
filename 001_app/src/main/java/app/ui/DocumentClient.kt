/*
 * Wraps the backend's document endpoints in suspend calls that return an Outcome instead of
 * throwing. Each public method builds one request from baseUrl, sends it through the single shared
 * client, and maps the result the same way. A 2xx status gives Success, 401 gives an auth-expired
 * error, and 402 gives a quota error carrying the server's message when one can be parsed. Any
 * other status gives a server-supplied or generic message, and a thrown failure becomes a network
 * error or the generic error. The client adds JSON negotiation, timeouts and a bearer token to
 * every request, so callers never set headers themselves.
 */
package app.ui

import ai.garvozo.feature.data.InternalErrorResponse
import ai.garvozo.feature.documents.data.DocumentDto
import ai.garvozo.feature.documents.data.GenerateDocumentRequest
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

/**
 * Holds no per-call state besides the client, so the methods are independent and can be called in
 * any order; tokenProvider is consulted on each request rather than once at construction.
 */
class DocumentClient(
    private val tokenProvider: AuthService
) {
    /**
     * Built once per DocumentClient and shared by all five methods; configureClient runs inside
     * this builder, so its plugins apply to every call below.
     */
    private val client = HttpClient(OkHttp) {
        configureClient(this)
    }

    /**
     * Every endpoint path starts here, e.g. generate posts to "<wsBase>/documents/generate" and
     * delete for session "abc" targets "<wsBase>/documents/abc".
     */
    private val baseUrl = "${CaptureUrls.wsBase}/documents"

    suspend fun generateDocument(
        sessionId: String,
        docType: String,
        language: String? = null
    ): Outcome<Map<String, String>> {
        // language stays null when not given; a null field is left out of the JSON.
        val request = GenerateDocumentRequest(sessionId, docType, language)
        // The status checks below work because Ktor does not throw on non-2xx responses unless
        // expectSuccess is enabled, which this client leaves at its default.
        return try {
            val response = client.post("$baseUrl/generate") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            when {
                // ContentNegotiation decodes the JSON object into Map<String, String>; a 2xx body
                // of another shape throws and ends up in the catch as the generic error.
                response.status.isSuccess() -> Outcome.Success(response.body())
                response.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                response.status == HttpStatusCode.PaymentRequired -> {
                    // The error body is decoded only as a best effort: runCatching turns an empty,
                    // non-JSON or mismatched body into null, so this branch always yields an error
                    // rather than throwing.
                    val parsed = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val serverMessage = parsed?.message
                    // A body such as {"message":"limit reached"} shows that text as a
                    // DynamicMessage; without a message the generic text is used, but the kind
                    // stays QuotaExceeded so callers can still react to the quota case.
                    val msg = if (serverMessage != null) ErrorMessage.DynamicMessage(serverMessage)
                             else ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg, ErrorKind.QuotaExceeded)
                }
                else -> {
                    val parsed = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val serverMessage = parsed?.message
                    val msg = if (serverMessage != null) ErrorMessage.DynamicMessage(serverMessage)
                             else ErrorMessage.ResourceMessage(Res.string.error_generic)
                    // Any other non-2xx status, e.g. 404 or 500, lands here and is passed without
                    // an ErrorKind argument, so Outcome.Error's own default applies.
                    Outcome.Error(msg)
                }
            }
        } catch (e: Throwable) {
            // Only failures that NetworkErrorChecker recognises become ErrorKind.Network with the
            // "server unavailable" text; everything else, including body decoding failures on a
            // 2xx response, is printed and reported as the generic error.
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }
    }

    /**
     * Uses the same status and exception mapping as generateDocument; only the request and the
     * success type differ.
     */
    suspend fun listDocuments(sessionId: String): Outcome<List<DocumentDto>> {
        return try {
            val response = client.get(baseUrl) {
                // Sent as a query string, e.g. GET "<wsBase>/documents?sessionId=abc"; Ktor
                // encodes the value.
                parameter("sessionId", sessionId)
            }

            when {
                // Expects a JSON array; each element is decoded as a DocumentDto, and a mismatch
                // throws into the catch below.
                response.status.isSuccess() -> Outcome.Success(response.body())
                response.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                response.status == HttpStatusCode.PaymentRequired -> {
                    val parsed = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val serverMessage = parsed?.message
                    val msg = if (serverMessage != null) ErrorMessage.DynamicMessage(serverMessage)
                             else ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg, ErrorKind.QuotaExceeded)
                }
                else -> {
                    val parsed = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val serverMessage = parsed?.message
                    val msg = if (serverMessage != null) ErrorMessage.DynamicMessage(serverMessage)
                             else ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg)
                }
            }
        } catch (e: Throwable) {
            // A connection failure reported by NetworkErrorChecker is the only thrown case that
            // gets ErrorKind.Network.
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }
    }

    suspend fun uploadContent(sessionId: String, content: String): Outcome<Unit> {
        return try {
            // sessionId is interpolated into the path as given, e.g. "abc" becomes
            // "<wsBase>/documents/abc/content".
            val response = client.post("$baseUrl/$sessionId/content") {
                contentType(ContentType.Application.Json)
                // The map is serialized as a one-key JSON object, e.g. {"content":"..."}.
                setBody(mapOf("content" to content))
            }

            when {
                // Success ignores any response body; only the status matters for Unit results.
                response.status.isSuccess() -> Outcome.Success(Unit)
                response.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                response.status == HttpStatusCode.PaymentRequired -> {
                    val parsed = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val serverMessage = parsed?.message
                    val msg = if (serverMessage != null) ErrorMessage.DynamicMessage(serverMessage)
                             else ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg, ErrorKind.QuotaExceeded)
                }
                else -> {
                    val parsed = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val serverMessage = parsed?.message
                    val msg = if (serverMessage != null) ErrorMessage.DynamicMessage(serverMessage)
                             else ErrorMessage.ResourceMessage(Res.string.error_generic)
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
    }

    suspend fun deleteDocument(sessionId: String): Outcome<Unit> {
        return try {
            // A DELETE with no body; the status mapping below matches the other methods.
            val response = client.delete("$baseUrl/$sessionId")

            when {
                response.status.isSuccess() -> Outcome.Success(Unit)
                response.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                response.status == HttpStatusCode.PaymentRequired -> {
                    val parsed = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val serverMessage = parsed?.message
                    val msg = if (serverMessage != null) ErrorMessage.DynamicMessage(serverMessage)
                             else ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg, ErrorKind.QuotaExceeded)
                }
                else -> {
                    val parsed = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val serverMessage = parsed?.message
                    val msg = if (serverMessage != null) ErrorMessage.DynamicMessage(serverMessage)
                             else ErrorMessage.ResourceMessage(Res.string.error_generic)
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
    }

    suspend fun renameDocument(sessionId: String, title: String): Outcome<Unit> {
        return try {
            // PATCH sends only the new title as {"title":"..."}, addressed by the session id in
            // the path.
            val response = client.patch("$baseUrl/$sessionId/title") {
                contentType(ContentType.Application.Json)
                setBody(mapOf("title" to title))
            }

            when {
                // As with upload and delete, no body is read on success.
                response.status.isSuccess() -> Outcome.Success(Unit)
                response.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                response.status == HttpStatusCode.PaymentRequired -> {
                    val parsed = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val serverMessage = parsed?.message
                    val msg = if (serverMessage != null) ErrorMessage.DynamicMessage(serverMessage)
                             else ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(msg, ErrorKind.QuotaExceeded)
                }
                else -> {
                    val parsed = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val serverMessage = parsed?.message
                    val msg = if (serverMessage != null) ErrorMessage.DynamicMessage(serverMessage)
                             else ErrorMessage.ResourceMessage(Res.string.error_generic)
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
    }

    /**
     * Runs once during construction, before baseUrl is initialized, so it must not read baseUrl.
     */
    private fun configureClient(config: HttpClientConfig<*>) {
        config.install(ContentNegotiation) {
            // Registers kotlinx JSON both for setBody with a JSON content type and for decoding
            // response bodies with body().
            json()
        }
        config.install(HttpTimeout) {
            // The whole request, including reading the response, may take up to 120 000 ms (two
            // minutes), and the socket may sit idle just as long. Connecting is capped at 30 000
            // ms.
            requestTimeoutMillis = 120_000L
            socketTimeoutMillis = 120_000L
            // A timeout surfaces as an exception in each method's catch; whether it counts as a
            // network error depends on NetworkErrorChecker.
            connectTimeoutMillis = 30_000L
        }
        // The defaultRequest block runs for every request, so the token is read again on each call
        // and a refreshed token is used without rebuilding the client.
        config.defaultRequest {
            addAuthHeader(this)
        }
    }

    private fun addAuthHeader(builder: DefaultRequest.DefaultRequestBuilder) {
        val token = tokenProvider.getToken()
        // When getToken returns null the request goes out without Authorization, and a 401 reply
        // is then mapped to error_auth_expired with ErrorKind.Auth.
        if (token != null) {
            builder.header("Authorization", "Bearer $token")
        }
    }
}

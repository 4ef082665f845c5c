/*
 * Wraps three HTTP calls on one chat session's messages (list, post, delete) so that each returns
 * an Outcome instead of throwing. Each method builds its URL from baseUrl and the session id and
 * sends it through the shared httpClient. The client's default request adds the device language
 * and, when one exists, a bearer token. Each method then maps the response status the same way:
 * success yields the parsed body, 401 yields an auth error, and other failures yield the server's
 * message or a generic one. Thrown exceptions become either a Network error or a generic error.
 */
package app.ui

import ai.garvozo.chat.ChatMessageDto
import ai.garvozo.chat.SendChatMessageRequest
import ai.garvozo.feature.data.InternalErrorResponse
import app.ui.Outcome.Error
import app.ui.Outcome.Success
import app.ui.ErrorMessage.DynamicMessage
import app.ui.ErrorMessage.ResourceMessage
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import java.util.Locale
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable

/**
 * The token comes from tokenStore only through getToken() inside the client's default request. The
 * class keeps no other state between calls.
 */
class ChatClient(private val tokenStore: AuthService) {

    /**
     * A single client is shared by all three methods. Its JSON content negotiation is what lets
     * body<...>() parse ChatMessageDto and InternalErrorResponse and lets setBody serialize the
     * send request.
     */
    private val httpClient = HttpClient(OkHttp) {
        install(ContentNegotiation) { json() }
        install(HttpTimeout) {
            // A request and an idle socket may each last 120_000 ms, which is 2 minutes. Opening
            // the connection is limited to 30_000 ms, which is 30 seconds.
            requestTimeoutMillis = 120_000
            socketTimeoutMillis = 120_000
            connectTimeoutMillis = 30_000
        }
        defaultRequest {
            header(HttpHeaders.AcceptLanguage, Locale.getDefault().toLanguageTag())
            // When getToken() returns null, no Authorization header is added and the request goes
            // out unauthenticated.
            tokenStore.getToken()?.let {
                header(HttpHeaders.Authorization, "Bearer ${it}")
            }
        }
    }

    /**
     * With session id "abc", every call targets "<wsBase>/chat/abc/messages" and differs only in
     * the HTTP verb.
     */
    private val baseUrl = "${CaptureUrls.wsBase}/chat"

    suspend fun fetchMessages(sessionId: String): Outcome<List<ChatMessageDto>> {
        return runCatching {
            val response = httpClient.get("$baseUrl/$sessionId/messages")
            when {
                // If the body here fails to parse as a list, the exception leaves the when block.
                // getOrElse then reports it as a generic error unless it counts as a connection
                // error.
                response.status.isSuccess() ->
                    Success(response.body<List<ChatMessageDto>>())
                // A 401 response yields the fixed auth-expired text, and its body is never read.
                response.status == HttpStatusCode.Unauthorized ->
                    Error(
                        ResourceMessage(Res.string.error_auth_expired),
                        kind = ErrorKind.Auth
                    )

                else -> {
                    // An error body that is missing or malformed gives null here instead of
                    // throwing, so the method falls back to the generic text.
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val message = when {
                        // For example, a 500 response whose body carries a message becomes a
                        // DynamicMessage with that exact text. A 500 response without a message
                        // becomes error_generic.
                        body?.message != null -> DynamicMessage(body.message)
                        else -> ResourceMessage(Res.string.error_generic)
                    }
                    // A 402 response keeps the same message choice as other failures but is tagged
                    // QuotaExceeded. Every other failing status uses Error's default kind.
                    if (response.status == HttpStatusCode.PaymentRequired) {
                        Error(message, ErrorKind.QuotaExceeded)
                    } else {
                        Error(message)
                    }
                }
            }
        }.getOrElse { throwable ->
            if (NetworkErrorChecker.isConnectionError(throwable)) {
                // Timeouts and other failures that NetworkErrorChecker classifies as connection
                // errors all show the server-unavailable text.
                Error(
                    ResourceMessage(Res.string.error_server_unavailable),
                    ErrorKind.Network
                )
            } else {
                // Any other throwable, including a failure to parse a success body, is printed and
                // reported as a generic error.
                throwable.printStackTrace()
                Error(ResourceMessage(Res.string.error_generic))
            }
        }
    }

    /** Posts a message to the session as JSON and returns the message the server sends back. */
    suspend fun sendMessage(sessionId: String, text: String, liveTranscript: String? = null): Outcome<ChatMessageDto> {
        return runCatching {
            val response = httpClient.post("$baseUrl/$sessionId/messages") {
                contentType(ContentType.Application.Json)
                // A null liveTranscript is left out of the JSON.
                setBody(SendChatMessageRequest(content = text, liveTranscript = liveTranscript))
            }
            when {
                // The server's reply is parsed as a single ChatMessageDto, not as a list.
                response.status.isSuccess() ->
                    Success(response.body<ChatMessageDto>())
                response.status == HttpStatusCode.Unauthorized ->
                    Error(
                        ResourceMessage(Res.string.error_auth_expired),
                        kind = ErrorKind.Auth
                    )

                else -> {
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val message = when {
                        body?.message != null -> DynamicMessage(body.message)
                        else -> ResourceMessage(Res.string.error_generic)
                    }
                    // A quota failure on send is tagged QuotaExceeded, so the caller can tell it
                    // apart from other send errors.
                    if (response.status == HttpStatusCode.PaymentRequired) {
                        Error(message, ErrorKind.QuotaExceeded)
                    } else {
                        Error(message)
                    }
                }
            }
        }.getOrElse { throwable ->
            if (NetworkErrorChecker.isConnectionError(throwable)) {
                Error(
                    ResourceMessage(Res.string.error_server_unavailable),
                    ErrorKind.Network
                )
            } else {
                throwable.printStackTrace()
                Error(ResourceMessage(Res.string.error_generic))
            }
        }
    }

    /** Deletes all messages of the session. Returns `Unit` on any success status. */
    suspend fun deleteMessages(sessionId: String): Outcome<Unit> {
        return runCatching {
            val response = httpClient.delete("$baseUrl/$sessionId/messages")
            when {
                // The success case does not read the response body at all.
                response.status.isSuccess() -> Success(Unit)
                response.status == HttpStatusCode.Unauthorized ->
                    Error(
                        ResourceMessage(Res.string.error_auth_expired),
                        kind = ErrorKind.Auth
                    )

                else -> {
                    // This is the same fallback as in fetchMessages: an unreadable error body
                    // yields the generic text.
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val message = when {
                        body?.message != null -> DynamicMessage(body.message)
                        else -> ResourceMessage(Res.string.error_generic)
                    }
                    if (response.status == HttpStatusCode.PaymentRequired) {
                        Error(message, ErrorKind.QuotaExceeded)
                    } else {
                        Error(message)
                    }
                }
            }
        }.getOrElse { throwable ->
            if (NetworkErrorChecker.isConnectionError(throwable)) {
                // A delete that fails on the network reports the same Network kind as the other
                // two calls.
                Error(
                    ResourceMessage(Res.string.error_server_unavailable),
                    ErrorKind.Network
                )
            } else {
                throwable.printStackTrace()
                Error(ResourceMessage(Res.string.error_generic))
            }
        }
    }

}

/*
 * Wraps the workspace REST endpoints (list, create, update, delete, and moving a session into a
 * workspace) as cold flows. Each flow emits Idle and then exactly one Outcome. Nothing is sent
 * until a flow is collected, and every new collection sends a new request. All five methods map
 * responses the same way: 2xx becomes Success, 401 becomes an auth-expired message with Auth kind,
 * 402 keeps the server's message with QuotaExceeded kind, and any other status uses the server's
 * message or a generic one. Thrown errors become Network when they are connection failures, and a
 * generic error otherwise.
 */
package app.ui

import ai.garvozo.CreateWorkspaceRequest
import ai.garvozo.MoveSessionRequest
import ai.garvozo.UpdateWorkspaceRequest
import ai.garvozo.WorkspaceDto
import ai.garvozo.feature.data.InternalErrorResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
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

/** CRUD workspace (cartelle) + assegnazione di una sessione a un workspace. */
class WorkspaceApi(
    private val client: HttpClient,
) {
    /**
     * Read once when the instance is built, so every request from this instance uses the URL
     * captured at that moment.
     */
    private val baseUrl: String = CaptureUrls.wsBase

    /**
     * Idle goes out before the request starts, so a collector can show progress right away; the
     * second emission is the final result.
     */
    fun listWorkspaces(): Flow<Outcome<List<WorkspaceDto>>> = flow {
        emit(Outcome.Idle)
        // The try/catch is an expression, so whichever Outcome a branch produces becomes the
        // second and last emission.
        emit(try {
            val resp = client.get("$baseUrl/workspaces")
            when {
                resp.status.isSuccess() ->
                    Outcome.Success(resp.body<List<WorkspaceDto>>())
                resp.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                // Quota errors keep the server-supplied text through internalErrorMessage and
                // differ from other failures only by their ErrorKind.
                resp.status == HttpStatusCode.PaymentRequired ->
                    Outcome.Error(resp.internalErrorMessage(), ErrorKind.QuotaExceeded)
                else -> Outcome.Error(resp.internalErrorMessage())
            }
        } catch (e: Throwable) {
            // Only errors this checker classifies as connection failures get the Network kind; all
            // others fall through to the generic branch.
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(
                    ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                    ErrorKind.Network,
                )
            } else {
                // This branch also covers a 2xx response whose body cannot be decoded as the
                // expected type, since body() throws inside the same try.
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        })
    }

    /**
     * colorHex is passed into the request body exactly as given, including null.
     */
    fun createWorkspace(name: String, colorHex: String?): Flow<Outcome<WorkspaceDto>> = flow {
        emit(Outcome.Idle)
        emit(try {
            val resp = client.post("$baseUrl/workspaces") {
                contentType(ContentType.Application.Json)
                setBody(CreateWorkspaceRequest(name = name, colorHex = colorHex))
            }
            when {
                resp.status.isSuccess() -> Outcome.Success(resp.body<WorkspaceDto>())
                resp.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                resp.status == HttpStatusCode.PaymentRequired ->
                    Outcome.Error(resp.internalErrorMessage(), ErrorKind.QuotaExceeded)
                else -> Outcome.Error(resp.internalErrorMessage())
            }
        } catch (e: Throwable) {
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(
                    ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                    ErrorKind.Network,
                )
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        })
    }

    /**
     * Both fields are nullable and go into the PATCH body as given, which allows updating one
     * field without the other.
     */
    fun updateWorkspace(
        id: String,
        name: String?,
        colorHex: String?,
    ): Flow<Outcome<WorkspaceDto>> = flow {
        emit(Outcome.Idle)
        emit(try {
            val resp = client.patch("$baseUrl/workspaces/$id") {
                contentType(ContentType.Application.Json)
                setBody(UpdateWorkspaceRequest(name = name, colorHex = colorHex))
            }
            when {
                resp.status.isSuccess() -> Outcome.Success(resp.body<WorkspaceDto>())
                resp.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                resp.status == HttpStatusCode.PaymentRequired ->
                    Outcome.Error(resp.internalErrorMessage(), ErrorKind.QuotaExceeded)
                else -> Outcome.Error(resp.internalErrorMessage())
            }
        } catch (e: Throwable) {
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(
                    ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                    ErrorKind.Network,
                )
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        })
    }

    /**
     * Success carries Unit, and the response body is never read on 2xx.
     */
    fun deleteWorkspace(id: String, moveTo: String?): Flow<Outcome<Unit>> = flow {
        emit(Outcome.Idle)
        emit(try {
            val resp = client.delete("$baseUrl/workspaces/$id") {
                // The query parameter is added only when moveTo is non-null. For example, ("a",
                // "b") sends DELETE …/workspaces/a?moveTo=b, while ("a", null) sends DELETE
                // …/workspaces/a.
                if (moveTo != null) parameter("moveTo", moveTo)
            }
            when {
                resp.status.isSuccess() -> Outcome.Success(Unit)
                resp.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                resp.status == HttpStatusCode.PaymentRequired ->
                    Outcome.Error(resp.internalErrorMessage(), ErrorKind.QuotaExceeded)
                else -> Outcome.Error(resp.internalErrorMessage())
            }
        } catch (e: Throwable) {
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(
                    ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                    ErrorKind.Network,
                )
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        })
    }

    /**
     * The target lives under the summary path, not under workspaces. For example, sessionId "s1"
     * sends PATCH …/summary/s1/workspace with the workspaceId in the body.
     */
    fun moveSession(sessionId: String, workspaceId: String): Flow<Outcome<Unit>> = flow {
        emit(Outcome.Idle)
        emit(try {
            val resp = client.patch("$baseUrl/summary/$sessionId/workspace") {
                contentType(ContentType.Application.Json)
                setBody(MoveSessionRequest(workspaceId = workspaceId))
            }
            when {
                resp.status.isSuccess() -> Outcome.Success(Unit)
                resp.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_auth_expired), ErrorKind.Auth)
                resp.status == HttpStatusCode.PaymentRequired ->
                    Outcome.Error(resp.internalErrorMessage(), ErrorKind.QuotaExceeded)
                else -> Outcome.Error(resp.internalErrorMessage())
            }
        } catch (e: Throwable) {
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(
                    ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                    ErrorKind.Network,
                )
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        })
    }

    /**
     * Builds the message for 402 and for the other non-401 failures. It prefers the server's own
     * text and falls back to the generic resource.
     */
    private suspend fun HttpResponse.internalErrorMessage(): ErrorMessage {
        // Any failure to decode the error body, such as an empty or non-JSON response, is
        // swallowed here and yields null instead of throwing.
        val body = runCatching { body<InternalErrorResponse>() }.getOrNull()
        val serverMsg = body?.message
        // A decoded body whose message is null is treated the same as an undecodable one and gives
        // the generic resource.
        return if (serverMsg != null) {
            ErrorMessage.DynamicMessage(serverMsg)
        } else {
            ErrorMessage.ResourceMessage(Res.string.error_generic)
        }
    }
}

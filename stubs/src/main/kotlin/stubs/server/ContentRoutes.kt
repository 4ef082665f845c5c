// Stand-in for the app's server: documents, chat threads, keyword lists, workspaces and the
// language list, kept per signed-in user.
package stubs.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.time.Instant
import java.util.Locale
import java.util.UUID

// Exactly the fields of the app's DocumentDto: its client decodes strictly.
private fun docJson(d: Doc) = mapOf("id" to d.id, "type" to d.type,
    "name" to d.type.lowercase().split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercase) },
    "title" to d.title, "content" to d.content)

private fun listJson(id: String, l: Pair<String, Map<String, String>>) =
    mapOf("id" to id, "name" to l.first, "keywords" to l.second.map { (k, v) -> mapOf("id" to k, "value" to v) })

/** An error body with only the fields of the app's InternalErrorResponse: the document and chat clients decode strictly. */
private suspend fun ApplicationCall.failStrict(status: HttpStatusCode, code: String, message: String = code) =
    send(obj("error" to code, "message" to message), status)

private val LANGUAGES = listOf("en", "pt-BR", "es", "fr", "de", "it", "nl", "pl", "tr", "ja", "zh", "ko", "ru", "uk", "hi", "ar")

internal fun Route.contentRoutes(state: StubState) {
    // ---- documents ----
    post("/documents/generate") {
        state.authed(call) { u ->
            val b = call.bodyObject()
            val s = synchronized(state) { u.sessions[b.str("sessionId")] } ?: return@authed call.failStrict(HttpStatusCode.NotFound, "not_found", "No such session")
            val type = b.str("docType", "type") ?: return@authed call.failStrict(HttpStatusCode.BadRequest, "doc_type_required")
            val doc = synchronized(state) {
                val (title, content) = document(type, s)
                Doc(UUID.randomUUID().toString(), s.id, type, title, content, b.str("language"), Instant.now()).also { u.documents[it.id] = it }
            }
            call.send(mapOf("id" to doc.id, "status" to "COMPLETED"))
        }
    }
    get("/documents") {
        state.authed(call) { u ->
            val sid = call.request.queryParameters["sessionId"]
            call.send(synchronized(state) { u.documents.values.filter { sid == null || it.sessionId == sid }.map(::docJson) })
        }
    }
    post("/documents/{id}/content") {
        state.authed(call) { u ->
            val d = synchronized(state) { u.documents[call.parameters["id"]] } ?: return@authed call.failStrict(HttpStatusCode.NotFound, "not_found")
            val content = call.bodyObject().str("content") ?: return@authed call.failStrict(HttpStatusCode.BadRequest, "content_required")
            synchronized(state) { d.content = content }
            call.send(docJson(d))
        }
    }
    patch("/documents/{id}/title") {
        state.authed(call) { u ->
            val d = synchronized(state) { u.documents[call.parameters["id"]] } ?: return@authed call.failStrict(HttpStatusCode.NotFound, "not_found")
            val title = call.bodyObject().str("title")?.takeIf { it.isNotBlank() } ?: return@authed call.failStrict(HttpStatusCode.BadRequest, "title_required", "A title is required")
            synchronized(state) { d.title = title }
            call.send(docJson(d))
        }
    }
    delete("/documents/{id}") {
        state.authed(call) { u ->
            synchronized(state) { u.documents.remove(call.parameters["id"]) } ?: return@authed call.failStrict(HttpStatusCode.NotFound, "not_found")
            call.send(obj("deleted" to true))
        }
    }

    // ---- chat: one thread per session ----
    get("/chat/{sessionId}/messages") {
        state.authed(call) { u -> call.send(synchronized(state) { u.chats[call.parameters["sessionId"]].orEmpty().toList() }) }
    }
    post("/chat/{sessionId}/messages") {
        state.authed(call) { u ->
            val sid = call.parameters["sessionId"]!!
            val b = call.bodyObject()
            val question = b.str("text", "content") ?: return@authed call.failStrict(HttpStatusCode.BadRequest, "text_required")
            val cost = COSTS.getValue("CHAT_MESSAGE")
            if (!state.charge(u, cost)) return@authed call.failStrict(HttpStatusCode.PaymentRequired, "insufficient_credits",
                "Not enough credits: $cost needed, ${u.balance} left")
            val reply = synchronized(state) {
                // The live question passes its transcript window in `model` (or `liveTranscript`).
                val context = listOfNotNull(b.str("liveTranscript"), b.str("model")).flatMap { it.lines() }.filter { it.isNotBlank() }
                val lines = u.sessions[sid]?.segments?.map { it.text }.orEmpty() + context
                val thread = u.chats.getOrPut(sid) { mutableListOf() }
                fun msg(role: String, text: String) = mapOf("id" to UUID.randomUUID().toString(), "sessionId" to sid,
                    "role" to role, "content" to text, "tokenCount" to words(text).size, "createdAt" to Instant.now().toString())
                thread += msg("user", question)
                // Exactly the fields of the app's ChatMessageDto: its client decodes strictly.
                msg("assistant", answer(question, lines)).also { thread += it }
            }
            call.send(reply)
        }
    }
    delete("/chat/{sessionId}/messages") {
        state.authed(call) { u -> synchronized(state) { u.chats.remove(call.parameters["sessionId"]) }; call.send(obj("deleted" to true)) }
    }

    // ---- keyword lists ----
    get("/keyword-lists") { state.authed(call) { u -> call.send(synchronized(state) { u.keywordLists.map { (id, l) -> listJson(id, l) } }) } }
    post("/keyword-lists") {
        state.authed(call) { u ->
            val name = call.bodyObject().str("name")?.trim()?.takeIf { it.isNotEmpty() } ?: return@authed call.fail(HttpStatusCode.BadRequest, "name_required")
            val id = UUID.randomUUID().toString()
            call.send(synchronized(state) { (name to linkedMapOf<String, String>()).also { u.keywordLists[id] = it }.let { listJson(id, it) } })
        }
    }
    put("/keyword-lists/{id}") {
        state.authed(call) { u ->
            val id = call.parameters["id"]!!
            val name = call.bodyObject().str("name")?.trim()?.takeIf { it.isNotEmpty() } ?: return@authed call.fail(HttpStatusCode.BadRequest, "name_required")
            val l = synchronized(state) { u.keywordLists[id]?.let { (name to it.second).also { n -> u.keywordLists[id] = n } } }
                ?: return@authed call.fail(HttpStatusCode.NotFound, "not_found")
            call.send(listJson(id, l))
        }
    }
    delete("/keyword-lists/{id}") {
        state.authed(call) { u ->
            synchronized(state) { u.keywordLists.remove(call.parameters["id"]) } ?: return@authed call.fail(HttpStatusCode.NotFound, "not_found")
            call.send(obj("deleted" to true))
        }
    }
    post("/keyword-lists/{id}/keywords") {
        state.authed(call) { u ->
            val value = call.bodyObject().str("keyword", "value")?.trim()?.takeIf { it.isNotEmpty() } ?: return@authed call.fail(HttpStatusCode.BadRequest, "keyword_required")
            val kwId = UUID.randomUUID().toString()
            synchronized(state) { u.keywordLists[call.parameters["id"]]?.second?.put(kwId, value) } ?: run {
                if (synchronized(state) { u.keywordLists[call.parameters["id"]] } == null) return@authed call.fail(HttpStatusCode.NotFound, "not_found")
            }
            call.send(obj("id" to kwId, "value" to value))
        }
    }
    delete("/keyword-lists/{id}/keywords/{keywordId}") {
        state.authed(call) { u ->
            synchronized(state) { u.keywordLists[call.parameters["id"]]?.second?.remove(call.parameters["keywordId"]) }
                ?: return@authed call.fail(HttpStatusCode.NotFound, "not_found")
            call.send(obj("deleted" to true))
        }
    }

    // ---- workspaces ----
    get("/workspaces") { state.authed(call) { u -> call.send(synchronized(state) { u.workspaces.values.toList() }) } }
    post("/workspaces") {
        state.authed(call) { u ->
            val b = call.bodyObject()
            val name = b.str("name")?.trim()?.takeIf { it.isNotEmpty() } ?: return@authed call.fail(HttpStatusCode.BadRequest, "name_required")
            val color = b.str("colorHex", "color") ?: "#4F46E5"
            val id = UUID.randomUUID().toString()
            val ws = mutableMapOf<String, Any?>("id" to id, "name" to name, "color" to color, "colorHex" to color,
                "isDefault" to false, "createdAt" to Instant.now().toString())
            synchronized(state) { u.workspaces[id] = ws }
            call.send(ws)
        }
    }
    patch("/workspaces/{id}") {
        state.authed(call) { u ->
            val b = call.bodyObject()
            val ws = synchronized(state) { u.workspaces[call.parameters["id"]] } ?: return@authed call.fail(HttpStatusCode.NotFound, "not_found")
            synchronized(state) {
                b.str("name")?.let { ws["name"] = it }
                b.str("colorHex", "color")?.let { ws["color"] = it; ws["colorHex"] = it }
            }
            call.send(ws)
        }
    }
    delete("/workspaces/{id}") {
        state.authed(call) { u ->
            val id = call.parameters["id"]!!
            val moveTo = call.request.queryParameters["moveTo"]
            val error = synchronized(state) {
                val ws = u.workspaces[id]
                when {
                    ws == null -> "not_found"
                    ws["isDefault"] == true -> "cannot_delete_default"
                    moveTo != null && (moveTo !in u.workspaces || moveTo == id) -> "invalid_move_target"
                    else -> {
                        u.workspaces.remove(id)
                        if (moveTo != null) u.sessions.values.filter { it.workspaceId == id }.forEach { it.workspaceId = moveTo }
                        else u.sessions.values.removeIf { it.workspaceId == id }
                        null
                    }
                }
            }
            if (error == null) call.send(obj("deleted" to true))
            else call.fail(if (error == "not_found") HttpStatusCode.NotFound else HttpStatusCode.BadRequest, error)
        }
    }

    // ---- languages for summaries ----
    get("/api/languages") {
        call.send(LANGUAGES.map { code ->
            val l = Locale.forLanguageTag(code)
            mapOf("code" to code, "name" to l.getDisplayName(Locale.ENGLISH), "nativeName" to l.getDisplayName(l))
        })
    }
}

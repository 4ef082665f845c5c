// Stand-in for the app's server: recorded sessions (/summary...), the system-audio upload and the
// live capture websocket (/capture), with credits charged at the costs of the app's rules.
package stubs.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.contentType
import io.ktor.server.request.receive
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readBytes
import io.ktor.websocket.readText
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.time.Instant
import java.util.UUID

internal fun segmentJson(g: Segment) = mapOf("speakerId" to g.speakerId, "speaker" to g.speakerId, "text" to g.text,
    "startTimeMs" to g.startTimeMs, "endTimeMs" to g.endTimeMs)

private fun summaryJson(u: User, s: Session): Map<String, Any?> {
    val content = s.summary.orEmpty()
    return content - "title" + mapOf(
        "id" to s.id, "sessionId" to s.id, "status" to s.status, "mode" to s.mode,
        "title" to (s.title ?: content["title"]), "language" to s.language,
        "detectedLanguages" to listOfNotNull(s.detectedLanguage),
        // The app's language filter matches `tags`: the session's language code (chosen, else detected, else the recording app's locale).
        "tags" to listOfNotNull(listOf(s.language, s.detectedLanguage, s.locale).firstOrNull { !it.isNullOrBlank() }),
        "createdAt" to s.createdAt.toString(), "startedAt" to s.startedAt.toString(),
        "completedAt" to s.completedAt?.toString(), "callStartedAt" to s.startedAt.toString(),
        "callEndedAt" to s.endedAt?.toString(), "durationMs" to s.audioMs, "speakerNames" to s.speakerNames,
        "workspaceId" to s.workspaceId, "isLocalOnly" to false, "storage" to "cloud",
        "localSourceId" to s.localSourceId, "transcript" to s.segments.joinToString("\n") { it.text },
        "transcriptionMode" to if (s.localSourceId != null) "LOCAL" else "CLOUD",
        "docCount" to u.documents.values.count { it.sessionId == s.id }, "contextCount" to s.partials.size,
        "completed" to (s.status == "COMPLETED"), "error" to s.error, "isRetryable" to (s.status == "ERROR"),
    )
}

/** Matches of the session's and the user's keywords in the transcript. */
private fun matches(u: User, s: Session): List<Map<String, Any?>> {
    val keywords = (s.keywords + u.keywordLists.values.flatMap { it.second.values }).map { it.lowercase() }.toSet()
    return s.segments.flatMapIndexed { i, g ->
        keywords.filter { g.text.lowercase().contains(it) }
            .map { mapOf("id" to "$i-$it", "keyword" to it, "timestamp" to g.startTimeMs, "context" to g.text) }
    }
}

/** Makes the summary, charging the summary base cost; false when the credits do not cover it. */
private fun StubState.makeSummary(u: User, s: Session): Boolean {
    if (!charge(u, COSTS.getValue("FULL_SUMMARY_BASE"))) return false
    synchronized(this) { s.summary = summarise(s); s.mode = "SUMMARY"; s.status = "COMPLETED"; s.completedAt = Instant.now() }
    return true
}

private fun finish(s: Session) {
    s.status = if (s.segments.isEmpty()) "NO_SPEECH" else "COMPLETED"
    s.endedAt = Instant.now(); s.completedAt = s.endedAt
}

/** Splits a multipart body by hand (the app's audio part carries a second Content-Disposition). */
private fun multipart(body: ByteArray, boundary: String): Map<String, ByteArray> {
    val text = String(body, Charsets.ISO_8859_1)
    val out = mutableMapOf<String, ByteArray>()
    for (part in text.split("--$boundary").drop(1)) {
        if (part.startsWith("--")) break
        val split = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
        val headers = part.substring(0, split)
        val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: if ("filename" in headers) "audio" else continue
        out[name] = part.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }
    return out
}

private suspend fun RoutingContext.withSession(state: StubState, block: suspend (User, Session) -> Unit) =
    state.authed(call) { u ->
        val s = synchronized(state) { u.sessions[call.parameters["id"]] }
        if (s == null) call.fail(HttpStatusCode.NotFound, "not_found", "No such session") else block(u, s)
    }

internal fun Route.sessionRoutes(state: StubState) {
    get("/summary") {
        state.authed(call) { u ->
            val status = call.request.queryParameters["status"]
            call.send(synchronized(state) {
                u.sessions.values.filter { status == null || it.status.equals(status, true) }.sortedByDescending { it.createdAt }
                    .map { summaryJson(u, it) }
            })
        }
    }
    get("/summary/config") { state.authed(call) { call.send(mapOf("partialSummaryIntervalSeconds" to state.partialSummaryIntervalSeconds)) } }
    post("/summary/partial") {
        state.authed(call) { u ->
            val b = call.bodyObject()
            val cost = COSTS.getValue("PARTIAL_SUMMARY")
            if (!state.charge(u, cost)) return@authed call.quotaExceeded(cost, u)
            val start = b.long("startTimestamp") ?: 0; val end = b.long("endTimestamp") ?: 0
            val (text, detail) = partialSummary(b.str("transcript").orEmpty(), start, end)
            val p = mapOf("id" to UUID.randomUUID().toString(), "sessionId" to b.str("sessionId"), "start" to start, "end" to end,
                "startTimestamp" to start, "endTimestamp" to end, "text" to text, "detail" to detail,
                "locale" to b.str("locale"), "createdAt" to Instant.now().toString())
            synchronized(state) { b.str("sessionId")?.let { u.session(it).partials += p } }
            call.send(p)
        }
    }
    get("/summary/{id}") { withSession(state) { u, s -> call.send(synchronized(state) { summaryJson(u, s) }) } }
    delete("/summary/{id}") {
        withSession(state) { u, s ->
            synchronized(state) { u.sessions.remove(s.id); u.documents.values.removeIf { it.sessionId == s.id }; u.chats.remove(s.id) }
            call.send(obj("deleted" to true))
        }
    }
    get("/summary/{id}/transcript") { withSession(state) { _, s -> call.send(synchronized(state) { s.segments.map(::segmentJson) }) } }
    get("/summary/{id}/timeline") { withSession(state) { _, s -> call.send(synchronized(state) { s.partials.toList() }) } }
    get("/summary/{id}/matches") { withSession(state) { u, s -> call.send(synchronized(state) { matches(u, s) }) } }
    put("/summary/{id}/speakers") {
        withSession(state) { _, s ->
            val raw = call.bodyObject()["speakerNames"]
            // The app sends the map as a JSON string; an object is taken as well.
            val names = (raw as? JsonObject) ?: (raw as? JsonPrimitive)?.contentOrNull?.let { runCatching { json.parseToJsonElement(it) as? JsonObject }.getOrNull() }
            if (names == null) return@withSession call.fail(HttpStatusCode.BadRequest, "invalid_speaker_names")
            synchronized(state) { names.forEach { (k, v) -> (v as? JsonPrimitive)?.contentOrNull?.let { s.speakerNames[k] = it } } }
            call.send(obj("speakerNames" to s.speakerNames))
        }
    }
    post("/summary/{id}/transcript/local") {
        state.authed(call) { u ->
            val b = call.bodyObject()
            val id = call.parameters["id"]!!
            val want = b.bool("wantSummary") ?: true
            if (want && u.balance < COSTS.getValue("FULL_SUMMARY_BASE")) return@authed call.quotaExceeded(COSTS.getValue("FULL_SUMMARY_BASE"), u)
            val s = synchronized(state) {
                val s = u.session(id)
                if (b.bool("append") != true) s.segments.clear()
                (b["segments"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }.forEach {
                    s.segments += Segment(it.long("speakerId")?.toInt() ?: 0, it.str("text").orEmpty(), it.long("startTimeMs") ?: 0, it.long("endTimeMs") ?: 0)
                }
                s.localSourceId = id
                s.language = b.str("language") ?: s.language
                s.detectedLanguage = b.str("detectedLanguage") ?: s.detectedLanguage
                b.long("startedAtMs")?.let { s.startedAt = Instant.ofEpochMilli(it) }
                b.long("endedAtMs")?.let { s.endedAt = Instant.ofEpochMilli(it) }
                s.audioMs = s.segments.maxOfOrNull { it.endTimeMs } ?: 0
                (b["speakerNames"] as? JsonObject)?.forEach { (k, v) -> (v as? JsonPrimitive)?.contentOrNull?.let { s.speakerNames[k] = it } }
                b.str("workspaceId")?.takeIf { it in u.workspaces }?.let { s.workspaceId = it }
                finish(s)
                s
            }
            if (want && s.segments.isNotEmpty()) state.makeSummary(u, s)
            call.send(obj("saved" to s.segments.size, "summaryId" to s.id))
        }
    }
    for (path in listOf("/summary/{id}/generate", "/summary/{id}/generate-summary", "/summary/{id}/reprocess")) {
        post(path) {
            withSession(state) { u, s ->
                if (s.segments.isEmpty()) return@withSession call.fail(HttpStatusCode.Conflict, "no_transcript", "The session has no transcript")
                if (!state.makeSummary(u, s)) return@withSession call.quotaExceeded(COSTS.getValue("FULL_SUMMARY_BASE"), u)
                call.send(obj("id" to s.id, "status" to s.status))
            }
        }
    }
    post("/summary/{id}/no-speech") {
        withSession(state) { _, s -> synchronized(state) { s.status = "NO_SPEECH"; s.completedAt = Instant.now() }; call.send(obj("id" to s.id, "status" to s.status)) }
    }
    patch("/summary/{id}/status") {
        withSession(state) { _, s ->
            val status = call.bodyObject().str("status") ?: return@withSession call.fail(HttpStatusCode.BadRequest, "status_required")
            synchronized(state) { s.status = status }
            call.send(obj("id" to s.id, "status" to s.status))
        }
    }
    patch("/summary/{id}/workspace") {
        withSession(state) { u, s ->
            val ws = call.bodyObject().str("workspaceId")
            if (ws == null || ws !in u.workspaces) return@withSession call.fail(HttpStatusCode.NotFound, "workspace_not_found")
            synchronized(state) { s.workspaceId = ws }
            call.send(obj("id" to s.id, "workspaceId" to ws))
        }
    }

    // System audio of a finished recording: raw bytes, or multipart `audio` + `micTranscript`.
    post("/capture/{id}/audio/system") {
        state.authed(call) { u ->
            val raw = call.receive<ByteArray>()
            val type = call.request.contentType()
            val parts = type.parameter("boundary")?.let { multipart(raw, it) }
            val audio = parts?.get("audio") ?: raw
            val (ms, utterances) = analyzeAudio(audio)
            val cost = COSTS.getValue("BATCH_PER_MINUTE") * ((ms + 59_999) / 60_000).toInt()
            if (!state.charge(u, cost)) return@authed call.quotaExceeded(cost, u)
            val s = synchronized(state) {
                val s = u.session(call.parameters["id"]!!)
                s.segments.removeIf { it.speakerId >= 1 }
                utterances.forEach { s.segments += Segment(if (it.db > -20) 2 else 1, recognise(it, s.keywords.toList()), it.startMs, it.endMs) }
                parts?.get("micTranscript")?.let { String(it, Charsets.UTF_8) }?.let { mic ->
                    val el = runCatching { json.parseToJsonElement(mic) }.getOrNull()
                    val arr = (el as? JsonArray) ?: ((el as? JsonObject)?.get("segments") as? JsonArray)
                    arr.orEmpty().mapNotNull { it as? JsonObject }.forEach {
                        s.segments += Segment(0, it.str("text").orEmpty(), it.long("startTimeMs", "startMs") ?: 0, it.long("endTimeMs", "endMs") ?: 0)
                    }
                }
                s.segments.sortBy { it.startTimeMs }
                s.language = call.request.headers["X-Summary-Language"] ?: s.language
                s.audioMs = maxOf(s.audioMs, ms)
                finish(s)
                s
            }
            // Summaries come with paid plans, when the credits cover them.
            if (u.plan != "FREE" && s.segments.isNotEmpty()) state.makeSummary(u, s)
            call.send(obj("id" to s.id, "status" to s.status, "durationMs" to ms))
        }
    }

    // Live capture: a start frame, then PCM; answers transcript / keyword / auto_finalized / error frames.
    webSocket("/capture") {
        val u = synchronized(state) { state.userFor(call) } ?: return@webSocket close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "unauthorized"))
        val first = incoming.receiveCatching().getOrNull() as? Frame.Text ?: return@webSocket close()
        val start = runCatching { json.parseToJsonElement(first.readText()) as JsonObject }.getOrNull() ?: return@webSocket close()
        val socketId = UUID.randomUUID().toString()
        val source = start.str("source").orEmpty()
        val keywords = (start["keywords"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
        val vocabulary = (keywords + listOf("hint", "contextHint", "namesHint").flatMap { words(start.str(it).orEmpty()) }.filter { it.length >= 3 }).distinct()
        val busy = synchronized(state) { u.sessions.values.count { it.openSockets.isNotEmpty() && it.id != start.str("sessionId") } }
        if (busy >= u.planDef.maxConcurrentSessions) {
            send(Frame.Text(obj("type" to "error", "message" to "MAX_CONCURRENT_SESSIONS").toString()))
            return@webSocket close()
        }
        val s = synchronized(state) {
            u.session(start.str("sessionId") ?: UUID.randomUUID().toString()).also {
                it.status = "RECORDING"; it.keywords += keywords; it.openSockets += socketId
                start.long("captureTimeMs")?.let { t -> if (it.segments.isEmpty()) it.startedAt = Instant.ofEpochMilli(t) }
            }
        }
        val base = if (source.lowercase().startsWith("mic")) 0 else 1
        val splitter = PcmSplitter(start.long("sampleRate")?.toInt() ?: 16_000, start.long("channels")?.toInt() ?: 1)
        var chargedMinutes = 0L
        suspend fun emit(list: List<Utterance>) {
            for (ut in list) {
                val g = Segment(base + if (base > 0 && ut.db > -20) 1 else 0, recognise(ut, vocabulary), ut.startMs, ut.endMs)
                synchronized(state) { s.segments += g }
                send(Frame.Text(js(mapOf("type" to "transcript", "segments" to listOf(segmentJson(g)), "isFinal" to true)).toString()))
                keywords.filter { g.text.lowercase().contains(it.lowercase()) }
                    .forEach { send(Frame.Text(obj("type" to "keyword", "keyword" to it, "text" to g.text).toString())) }
            }
        }
        try {
            for (frame in incoming) {
                if (frame is Frame.Binary) {
                    emit(splitter.feed(frame.readBytes()))
                    val ms = splitter.totalMs
                    synchronized(state) { s.audioMs = maxOf(s.audioMs, ms) }
                    // Stream credits are taken per started minute of audio.
                    if ((ms + 59_999) / 60_000 > chargedMinutes) {
                        if (!state.charge(u, COSTS.getValue("STREAM_PER_MINUTE"))) {
                            send(Frame.Text(obj("type" to "error", "message" to "QUOTA_EXCEEDED").toString())); break
                        }
                        chargedMinutes++
                    }
                    if (ms >= u.planDef.maxSessionSeconds * 1000L) {
                        emit(splitter.flush())
                        send(Frame.Text(obj("type" to "auto_finalized", "noteId" to s.id, "durationMs" to ms).toString())); break
                    }
                } else if (frame is Frame.Text) {
                    val msg = runCatching { json.parseToJsonElement(frame.readText()) as JsonObject }.getOrNull() ?: continue
                    when (msg.str("type")) {
                        "stop" -> { emit(splitter.flush()); break }
                        "update_speakers" -> synchronized(state) {
                            (msg["speakers"] as? JsonObject)?.forEach { (k, v) -> (v as? JsonPrimitive)?.contentOrNull?.let { s.speakerNames[k] = it } }
                        }
                    }
                }
            }
            close()
        } finally {
            synchronized(state) {
                s.openSockets -= socketId
                if (s.openSockets.isEmpty()) finish(s)
            }
        }
    }
}

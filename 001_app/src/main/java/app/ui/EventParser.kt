package app.ui

import ai.garvozo.CaptureAutoFinalizedDto
import ai.garvozo.LiveTranscriptEventDto
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Parsers for capture-service WebSocket JSON frames. Pure
 * (no socket, no I/O).
 *
 * The parsers are deliberately tolerant: unknown event types or
 * malformed JSON return `null` instead of throwing.
 */
internal object EventParser {
    /**
     * Lenient parsing with unknown keys ignored lets extra server fields or loose JSON still
     * decode.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    // 1001 is the WebSocket "going away" close code.
    fun shouldReportSaturation(code: Short?, clean: Boolean): Boolean = !clean && code == 1001.toShort()

    fun parseTranscript(s: String): LiveTranscriptEventDto? = try {
        val obj = s.parseJsonObjectOrNull() ?: return null
        // The type is checked first, so other frame kinds are never decoded into this DTO and
        // return null.
        if ((obj["type"] as? JsonPrimitive)?.content != "transcript") null
        else json.decodeFromString(LiveTranscriptEventDto.serializer(), s)
    } catch (_: Throwable) {
        null
    }

    fun parseAutoFinalized(s: String): CaptureAutoFinalizedDto? = try {
        val obj = s.parseJsonObjectOrNull() ?: return null
        if ((obj["type"] as? JsonPrimitive)?.content != "auto_finalized") null
        else json.decodeFromString(CaptureAutoFinalizedDto.serializer(), s)
    } catch (_: Throwable) {
        null
    }

    fun parseKeyword(s: String): Pair<String, String>? {
        val obj = s.parseJsonObjectOrNull() ?: return null
        val type = (obj["type"] as? JsonPrimitive)?.content ?: return null
        if (type != "keyword") return null
        val keyword = (obj["keyword"] as? JsonPrimitive)?.content ?: return null
        // A missing or non-primitive text field becomes an empty string, but a missing keyword
        // rejects the frame.
        val text = (obj["text"] as? JsonPrimitive)?.content ?: ""
        return keyword to text
    }

    /**
     * Pulls the `message` field out of a `{"type":"error","message":"…"}`
     * frame. Returns `null` for non-error frames.
     */
    fun parseError(s: String): String? {
        val obj = s.parseJsonObjectOrNull() ?: return null
        val type = (obj["type"] as? JsonPrimitive)?.content ?: return null
        if (type != "error") return null
        // An error frame without a primitive message also returns null.
        return (obj["message"] as? JsonPrimitive)?.content
    }

    private fun String.parseJsonObjectOrNull(): JsonObject? = try {
        // Valid JSON that is not an object, such as an array or number, yields null.
        json.parseToJsonElement(this) as? JsonObject
    } catch (_: Throwable) {
        null
    }
}

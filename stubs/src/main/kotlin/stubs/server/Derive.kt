// Stand-in for the app's server: plain replacements for speech recognition, summaries, partial
// summaries, chat answers and generated documents. Each output is worked out from its input (the
// audio's length and loudness, the transcript's words, the question, the template); none is canned.
package stubs.server

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.sqrt

/** A stretch of sound: where it lies and how loud it is (dBFS; NaN when the level is unknown). */
internal class Utterance(val startMs: Long, val endMs: Long, val db: Double)

/**
 * Splits 16-bit little-endian PCM into utterances: 100 ms frames above -45 dBFS count as sound,
 * 600 ms of quiet or 5 s of sound close an utterance.
 */
internal class PcmSplitter(private val sampleRate: Int = 16_000, private val channels: Int = 1) {
    private val frameBytes = sampleRate / 10 * 2 * channels
    private val pending = ByteArrayOutputStream()
    private var frameIndex = 0L
    private var start = -1L
    private var lastVoicedEnd = 0L
    private var energy = 0.0
    private var voiced = 0
    private var quiet = 0

    val totalMs: Long get() = frameIndex * 100 + pending.size() * 1000L / (sampleRate * 2 * channels)

    fun feed(bytes: ByteArray): List<Utterance> {
        pending.write(bytes)
        val all = pending.toByteArray()
        val whole = all.size / frameBytes
        val out = mutableListOf<Utterance>()
        val buf = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN)
        for (f in 0 until whole) {
            var sum = 0.0
            val n = frameBytes / 2
            for (i in 0 until n) { val s = buf.getShort(f * frameBytes + i * 2).toDouble(); sum += s * s }
            frame(sqrt(sum / n), out)
        }
        pending.reset()
        pending.write(all, whole * frameBytes, all.size - whole * frameBytes)
        return out
    }

    fun flush(): List<Utterance> = buildList { close()?.let { add(it) } }

    private fun frame(rms: Double, out: MutableList<Utterance>) {
        val t = frameIndex * 100
        frameIndex++
        val db = 20 * log10(max(rms, 1.0) / 32768.0)
        if (db > -45) {
            if (start < 0) start = t
            energy += rms * rms; voiced++; quiet = 0; lastVoicedEnd = t + 100
            if (lastVoicedEnd - start >= 5_000) close()?.let { out += it }
        } else if (start >= 0 && ++quiet >= 6) {
            close()?.let { out += it }
        }
    }

    private fun close(): Utterance? {
        if (start < 0) return null
        val u = Utterance(start, lastVoicedEnd, 20 * log10(max(sqrt(energy / voiced), 1.0) / 32768.0))
        start = -1; energy = 0.0; voiced = 0; quiet = 0
        return u
    }
}

/** Length and utterances of an uploaded recording: WAV or raw 16 kHz PCM is measured, Ogg only timed. */
internal fun analyzeAudio(bytes: ByteArray): Pair<Long, List<Utterance>> {
    val le = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    fun tag(at: Int) = if (at + 4 <= bytes.size) String(bytes, at, 4, Charsets.ISO_8859_1) else ""
    if (tag(0) == "RIFF" && tag(8) == "WAVE") {
        var pos = 12; var rate = 16_000; var ch = 1
        while (pos + 8 <= bytes.size) {
            val size = le.getInt(pos + 4)
            if (tag(pos) == "fmt ") { ch = le.getShort(pos + 10).toInt(); rate = le.getInt(pos + 12) }
            if (tag(pos) == "data") {
                val data = bytes.copyOfRange(pos + 8, minOf(bytes.size, pos + 8 + size))
                val s = PcmSplitter(rate, ch)
                val u = s.feed(data) + s.flush()
                return s.totalMs to u
            }
            pos += 8 + size + (size and 1)
        }
    }
    if (tag(0) == "OggS") {
        // Duration from the last page's granule position; Opus counts at 48 kHz, Vorbis at its own rate.
        var rate = 48_000L
        val vorbis = String(bytes, 0, minOf(bytes.size, 200), Charsets.ISO_8859_1).indexOf("\u0001vorbis")
        if (vorbis >= 0 && vorbis + 16 <= bytes.size) rate = le.getInt(vorbis + 12).toLong().takeIf { it > 0 } ?: rate
        var granule = 0L; var pos = 0
        while (pos + 27 <= bytes.size && tag(pos) == "OggS") {
            granule = max(granule, le.getLong(pos + 6))
            val segs = bytes[pos + 26].toInt() and 0xff
            var len = 0
            for (i in 0 until segs) len += bytes.getOrElse(pos + 27 + i) { 0 }.toInt() and 0xff
            pos += 27 + segs + len
        }
        val ms = granule * 1000 / rate
        return ms to (0 until ms step 5_000).map { Utterance(it, minOf(ms, it + 5_000), Double.NaN) }
    }
    val s = PcmSplitter()
    val u = s.feed(bytes) + s.flush()
    return s.totalMs to u
}

/**
 * The recogniser stand-in: one word per half second of sound, taken from the session's own
 * vocabulary (keywords and hints) by loudness and time; without a vocabulary, the sound's measure.
 */
internal fun recognise(u: Utterance, vocabulary: List<String>): String {
    val secs = (u.endMs - u.startMs) / 1000.0
    if (vocabulary.isEmpty() || u.db.isNaN()) {
        return if (u.db.isNaN()) "[audio %.1f s]".format(secs) else "[sound %.1f s at %.0f dBFS]".format(secs, u.db)
    }
    val n = max(1, ((u.endMs - u.startMs) / 500).toInt())
    return (0 until n).joinToString(" ") { i ->
        vocabulary[((abs(u.db).toInt() + i * 7 + (u.startMs / 100).toInt()) % vocabulary.size)]
    }
}

private val STOP = setOf("the", "and", "that", "this", "with", "have", "from", "they", "will", "would", "there",
    "their", "what", "about", "which", "when", "were", "been", "into", "your", "just", "also", "then", "than",
    "them", "some", "could", "should", "para", "como", "mais", "isso", "esse", "essa", "sound", "dbfs", "audio")

internal fun words(text: String) = Regex("[\\p{L}][\\p{L}\\p{N}'-]*").findAll(text.lowercase()).map { it.value }.toList()

/** The transcript's most frequent content words with their counts. */
internal fun topWords(texts: List<String>, n: Int): List<Pair<String, Int>> =
    texts.flatMap { words(it) }.filter { it.length >= 4 && it !in STOP }
        .groupingBy { it }.eachCount().entries.sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
        .take(n).map { it.key to it.value }

private fun speakerName(s: Session, id: Int) = s.speakerNames[id.toString()] ?: "Speaker ${id + 1}"

/** A summary worked out from the session's transcript. */
internal fun summarise(s: Session): Map<String, Any?> {
    val segs = s.segments
    val texts = segs.map { it.text }
    val top = topWords(texts, 5)
    val speakers = segs.map { it.speakerId }.distinct().sorted()
    val wordCount = segs.groupBy { it.speakerId }.mapValues { (_, v) -> v.sumOf { words(it.text).size } }
    val total = max(1, wordCount.values.sum())
    fun matching(vararg stems: String) = segs.filter { seg -> stems.any { seg.text.lowercase().contains(it) } }
    val durationMs = segs.maxOfOrNull { it.endTimeMs } ?: s.audioMs
    val overview = buildString {
        append("${segs.size} segments from ${speakers.size} speaker(s) over ${durationMs / 1000} s.")
        if (top.isNotEmpty()) append(" Most mentioned: " + top.joinToString(", ") { "${it.first} (${it.second})" } + ".")
        segs.firstOrNull()?.let { append(" Opens with: \"${it.text}\".") }
        if (segs.size > 1) append(" Closes with: \"${segs.last().text}\".")
    }
    val positive = texts.sumOf { t -> words(t).count { it in setOf("good", "great", "agree", "thanks", "yes", "happy", "done") } }
    val negative = texts.sumOf { t -> words(t).count { it in setOf("bad", "problem", "issue", "no", "late", "risk", "blocked") } }
    return mapOf(
        "summary" to overview,
        "topics" to top.map { (w, c) ->
            val about = segs.filter { w in words(it.text) }.take(2).joinToString(" ") { it.text }
            mapOf("title" to w, "summary" to about, "mentions" to c)
        },
        "decisions" to matching("decid", "agree", "approv").map { it.text },
        "actionItems" to matching("will ", "todo", "need to", "should", "must").map {
            mapOf("task" to it.text, "owner" to speakerName(s, it.speakerId), "due" to null)
        },
        "risks" to matching("risk", "problem", "issue", "blocker", "delay").map { it.text },
        "participants" to speakers.map { speakerName(s, it) },
        "speakerShares" to wordCount.map { (k, v) -> speakerName(s, k) to v.toDouble() / total }.toMap(),
        "keyQuote" to texts.maxByOrNull { it.length },
        "sentiment" to when { positive > negative -> "POSITIVE"; negative > positive -> "NEGATIVE"; else -> "NEUTRAL" },
        "title" to (top.take(3).joinToString(" · ") { it.first }.ifEmpty { null }),
    )
}

/** A partial summary of a transcript excerpt. */
internal fun partialSummary(transcript: String, start: Long, end: Long): Pair<String, String> {
    val lines = transcript.lines().filter { it.isNotBlank() }
    val top = topWords(lines, 3)
    val text = if (top.isEmpty()) "${lines.size} line(s), no recurring words"
    else "About " + top.joinToString(", ") { it.first } + " (${lines.size} line(s))"
    val detail = buildString {
        append("From $start to $end: ${words(transcript).size} words.")
        lines.take(3).forEach { append("\n- ").append(it.take(160)) }
    }
    return text to detail
}

/** Answers [question] from the transcript lines that share its words. */
internal fun answer(question: String, transcript: List<String>): String {
    val asked = words(question).filter { it.length >= 3 && it !in STOP }.toSet()
    val hits = transcript.filter { line -> words(line).any { it in asked } }
    return if (hits.isEmpty()) {
        "None of the ${transcript.size} transcript line(s) mention " + asked.joinToString(", ").ifEmpty { "\"$question\"" } + "."
    } else {
        "${hits.size} passage(s) mention " + asked.filter { w -> hits.any { w in words(it) } }.joinToString(", ") + ":\n" +
            hits.take(5).joinToString("\n") { "- $it" }
    }
}

/** A document for template [type], built from the session's summary and transcript. */
internal fun document(type: String, s: Session): Pair<String, String> {
    val name = type.lowercase().split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercase) }
    val sum = s.summary ?: summarise(s)
    val title = "$name: ${s.title ?: sum["title"] ?: s.id}"
    @Suppress("UNCHECKED_CAST") fun list(key: String) = (sum[key] as? List<Any?>).orEmpty()
    val body = buildString {
        if (type.equals("EMAIL", true)) {
            append("Subject: ${s.title ?: sum["title"] ?: "Meeting notes"}\n\n")
            append("${sum["summary"]}\n")
        } else {
            append("# $title\n\n## Overview\n${sum["summary"]}\n")
            if (list("topics").isNotEmpty()) {
                append("\n## Topics\n")
                list("topics").forEach { t -> (t as Map<*, *>).let { append("- **${it["title"]}**: ${it["summary"]}\n") } }
            }
            if (list("decisions").isNotEmpty()) append("\n## Decisions\n").append(list("decisions").joinToString("\n") { "- $it" }).append('\n')
        }
        append("\n## Action items\n")
        val items = list("actionItems").map { it as Map<*, *> }
        if (items.isEmpty()) append("- none recorded\n") else items.forEach { append("- ${it["task"]} (${it["owner"]})\n") }
    }
    return title to body
}

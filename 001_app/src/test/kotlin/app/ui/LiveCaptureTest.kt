/*
 * Tests AudioCapture and LiveStreamClient against a StubServer that one companion setup starts for
 * both tests. The setup writes a 6-second 16 kHz tone WAV and points the capture at it through the
 * garvozo.capture.wav property. It then signs an account in by one-time code and gives it the PRO
 * plan and 500 credits. The first test reads raw PCM from a capture that writes a file and checks
 * the Ogg file left after stop. The second feeds capture chunks to a live stream until a
 * transcript and a keyword arrive, then checks that a speaker rename sent afterwards reaches the
 * server's summary.
 */
package app.ui

import ai.garvozo.TranscriptSegmentDto
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.util.Collections
import java.util.UUID
import kotlin.math.PI
import kotlin.math.sin
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import stubs.audio.writeWavMono16k
import stubs.server.StubServer

/** The capture layer on the stand-in device, and the live stream against the stand-in's /capture. */
class LiveCaptureTest {
    companion object {
        private const val EMAIL = "live@test.dev"
        private lateinit var server: StubServer
        private lateinit var token: String
        private lateinit var dir: File
        private val http = HttpClient.newHttpClient()

        /**
         * Sends a JSON POST and returns the body as text whatever the status code, since
         * java.net.http.HttpClient does not throw on error statuses; the Authorization header is
         * added only when a bearer token is given.
         */
        private fun post(path: String, body: String, bearer: String? = null): String =
            http.send(
                HttpRequest.newBuilder(URI(server.baseUrl + path)).header("Content-Type", "application/json")
                    .apply { if (bearer != null) header("Authorization", "Bearer $bearer") }
                    .POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString(),
            ).body()

        @BeforeAll
        @JvmStatic
        fun up() {
            dir = Files.createTempDirectory("live").toFile()
            // The server must be started before garvozo.api.url is set and before post() is used,
            // because both read server.baseUrl.
            server = stubs.server.start(0)
            System.setProperty("garvozo.api.url", server.baseUrl)
            // Tone bursts 1.2 s long, 0.8 s apart: the stand-in hears one utterance per burst.
            val samples = ShortArray(16_000 * 6) { i ->
                val t = i / 16_000.0
                // t is in seconds, so t % 2.0 < 1.2 keeps a 220 Hz tone of amplitude 8000 during
                // 0–1.2 s, 2–3.2 s and 4–5.2 s of the 96,000 samples and zero elsewhere.
                if ((t % 2.0) < 1.2) (8000 * sin(2 * PI * 220 * t)).toInt().toShort() else 0
            }
            val wav = File(dir, "speech.wav").also { writeWavMono16k(it, samples) }
            System.setProperty("garvozo.capture.wav", wav.path)
            post("/auth/otp/request", """{"email":"$EMAIL"}""")
            // The code is read back from the server with lastOtp, so the request on the line above
            // has to come first.
            val tokens = post("/auth/otp/verify", """{"email":"$EMAIL","code":"${server.lastOtp(EMAIL)}"}""")
            // getValue throws if the verify reply has no access_token field, which fails the whole
            // setup.
            token = Json.parseToJsonElement(tokens).jsonObject.getValue("access_token").jsonPrimitive.content
            server.setPlan(EMAIL, "PRO")
            server.setCredits(EMAIL, 500)
        }

        @AfterAll
        @JvmStatic
        fun down() = server.stop()
    }

    @Test
    fun standInCaptureStreamsPcmAndWritesOggOpus() = runBlocking {
        val out = File(dir, "session_x_mic.ogg")
        // Passing out.path makes this capture write the file that is checked after stop.
        val clip = AudioCapture.startCapture(0, null, out.path).getOrThrow()
        val buf = ByteArray(65536)
        var bytes = 0
        var peak = 0
        withTimeout(5_000) {
            // 32,000 bytes of 16-bit mono samples at 16 kHz is one second of audio, which covers
            // the first tone burst.
            while (bytes < 32_000) {
                val n = AudioCapture.readChunk(clip, buf).getOrThrow()
                // Each byte pair is a little-endian signed 16-bit sample: the low byte is masked
                // to 0–255, the high byte shifted up 8, and toShort sign-extends. The range stops
                // before n - 1, so an odd trailing byte is skipped and an n of 0 or 1 reads
                // nothing.
                for (i in 0 until n - 1 step 2) peak = maxOf(peak, ((buf[i].toInt() and 0xff) or (buf[i + 1].toInt() shl 8)).toShort().toInt())
                bytes += n
                // An empty read sleeps 10 ms instead of spinning; the 5-second timeout fails the
                // test if the second of audio never arrives.
                if (n == 0) delay(10)
            }
        }
        // From an IO worker, as the stop path calls it: the file is written when stop returns.
        withContext(Dispatchers.IO) { AudioCapture.stopCapture(clip) }
        // The tone's amplitude is 8000, so a peak above 4000 shows the reader got tone and not
        // only the silent gaps.
        assertTrue(peak > 4000, "the WAV's tone reaches the reader")
        val ogg = out.readBytes()
        // OggS is the pattern every Ogg page starts with and OpusHead is the Opus identification
        // header, so together they show an Ogg stream carrying Opus.
        assertEquals("OggS", ogg.copyOf(4).decodeToString())
        assertTrue(ogg.decodeToString().contains("OpusHead") && ogg.size > 1000)
        // Nothing is written after stop.
        val size = out.length()
        delay(300)
        assertEquals(size, out.length())
    }

    @Test
    fun liveStreamGetsTranscriptsKeywordsAndKeepsSpeakerNames() = runBlocking {
        // The stream gets its own scope on Dispatchers.Default, cancelled at the end; the
        // SupervisorJob keeps one failing child from cancelling the others.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val sid = UUID.randomUUID().toString()
        // Callbacks append to these lists while the test loop reads them, so the lists are
        // synchronized.
        val segments = Collections.synchronizedList(mutableListOf<TranscriptSegmentDto>())
        val keywords = Collections.synchronizedList(mutableListOf<String>())
        val errors = Collections.synchronizedList(mutableListOf<String>())
        // The stream is asked to report the keyword budget; onKeyword keeps only the keyword and
        // onTranscript appends every batch of segments.
        val streamer = LiveStreamClient.start(
            scope = scope, source = "system", sampleRate = 16_000, channels = 1, sessionId = sid,
            keywords = listOf("budget"), onKeyword = { k, _ -> keywords += k }, token = token,
            onError = { errors += it }, onTranscript = { list, _ -> segments += list },
            captureTimeMs = System.currentTimeMillis(),
        )
        // Unlike the first test, no output path is passed; the chunks read here go to the stream
        // through send.
        val clip = AudioCapture.startCapture(1, null, null).getOrThrow()
        val buf = ByteArray(65536)
        withTimeout(15_000) {
            // Reading goes on until at least one transcript batch and one keyword have arrived,
            // for at most 15 seconds; only the n bytes actually read are sent.
            while (segments.isEmpty() || keywords.isEmpty()) {
                val n = AudioCapture.readChunk(clip, buf).getOrThrow()
                if (n > 0) streamer.send(buf, n) else delay(10)
            }
        }
        AudioCapture.stopCapture(clip)
        // Errors are copied before the rename and stop, so only errors raised while audio was
        // streaming fail the check below.
        val errorsWhileLive = errors.toList()
        // The rename gives speaker 1 the name Ann and is sent after capture has stopped but before
        // the stream is stopped.
        streamer.sendText("""{"type":"update_speakers","speakers":{"1":"Ann"}}""")
        streamer.stop(3)
        scope.cancel()

        assertTrue(segments.first().text.contains("budget"))
        assertEquals("budget", keywords.first())
        assertTrue(errorsWhileLive.isEmpty(), errorsWhileLive.toString())
        val get = HttpRequest.newBuilder(URI("${server.baseUrl}/summary/$sid")).header("Authorization", "Bearer $token").build()
        var summary = ""
        withTimeout(5_000) {
            // The summary is fetched every 100 ms, up to 5 seconds, until its body holds Ann in
            // quotes, which leaves time for the rename to be applied after stop returns.
            while (!summary.contains("\"Ann\"")) {
                delay(100)
                summary = http.send(get, HttpResponse.BodyHandlers.ofString()).body()
            }
        }
    }
}

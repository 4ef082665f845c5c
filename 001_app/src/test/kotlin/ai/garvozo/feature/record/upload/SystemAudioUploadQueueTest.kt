/*
 * Drives SystemAudioUploadQueue against the stub server with a fake clock, so backoff and parking
 * can be stepped exactly. Requests start with a token the server never issued and succeed only
 * after signIn swaps in a real one. The tests follow each session through the queue's markers and
 * the audio files in a temporary directory.
 */
package ai.garvozo.feature.record.upload

import ai.garvozo.feature.history.data.HistoryRepository
import app.ui.AuthService
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.serialization.kotlinx.json.json
import java.io.File
import java.lang.reflect.Proxy
import kotlin.io.path.createTempDirectory
import kotlin.math.sin
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import stubs.audio.writeWavMono16k

class SystemAudioUploadQueueTest {
    private val server = stubs.server.start(0)
    private val email = "upload@example.com"
    private var token = "not-a-token"
    private val dir = createTempDirectory("garvozo-upload").toFile()
    private var now = 1_000_000L
    private val queue: SystemAudioUploadQueue

    init {
        System.setProperty("garvozo.api.url", server.baseUrl)
        val client = HttpClient(OkHttp) {
            install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true; isLenient = true }) }
            install(HttpTimeout)
            // The lambda reads token on every request, so reassigning it in signIn changes the
            // header of later calls without rebuilding the client.
            defaultRequest { header("Authorization", "Bearer $token") }
        }
        val auth = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AuthService::class.java)) { _, m, _ ->
            if (m.name == "getUser") MutableStateFlow(null) else null
        } as AuthService
        // The clock returns the field now, so time moves only when a test adds to it.
        queue = SystemAudioUploadQueue(HistoryRepository(client, auth), dir, clock = { now })
    }

    @AfterTest
    fun stop() {
        server.stop()
        System.clearProperty("garvozo.api.url")
        dir.deleteRecursively()
    }

    private fun signIn() {
        token = synchronized(server.state) { server.state.issue(email, "email").first.value }
    }

    /** Two seconds of tone, as the recorder leaves it for the queue. */
    private fun record(id: String) = File(dir, "session_${id}_system.ogg").also { file ->
        writeWavMono16k(file, ShortArray(32_000) { (sin(it * 0.1) * 8_000).toInt().toShort() })
    }

    /**
     * Polls the marker every 20 ms for up to 10 s, then reads it once more and returns that read.
     */
    private suspend fun awaitMarker(id: String, done: (SystemAudioUploadQueue.Marker?) -> Boolean) =
        withTimeout(10_000) {
            while (!done(queue.readMarker(id))) delay(20)
            queue.readMarker(id)
        }

    @Test
    fun `a failed upload waits out its backoff, then uploads and removes the files`() = runBlocking {
        val audio = record("s1")
        queue.enqueue("s1", "en")
        // enqueue starts work without processQueue being called. The first try fails on the
        // unissued token, leaving attempt 1 and a retry due 5 000 ms after the current clock
        // value.
        assertEquals(now + 5_000, awaitMarker("s1") { it?.attempt == 1 }!!.nextAttemptAtMillis)

        signIn()
        queue.processQueue()
        // Still attempt 1: the clock has not reached nextAttemptAtMillis, so the entry is skipped
        // even with a valid token.
        assertEquals(1, queue.readMarker("s1")!!.attempt)

        now += 5_000
        queue.processQueue()
        assertNull(queue.readMarker("s1"))
        assertFalse(audio.exists())
        // record() writes 32 000 samples at 16 kHz, which is the 2 000 ms the server recorded.
        assertEquals(2_000, synchronized(server.state) { server.state.userByEmail(email).sessions.getValue("s1").audioMs })
    }

    @Test
    fun `an upload the credits do not cover is parked until retried`() = runBlocking {
        signIn()
        server.setCredits(email, 0)
        val audio = record("s2")
        queue.enqueue("s2", null)
        // With zero credits the entry is parked as quota-blocked with attempt still 0.
        val parked = awaitMarker("s2") { it?.quotaBlocked == true }!!
        assertEquals(0, parked.attempt)

        now += 3_600_000
        // An hour later the parked entry is still not retried: it is listed by failedUploads and
        // its audio stays on disk until retryUpload is called.
        queue.processQueue()
        assertEquals(setOf("s2"), queue.failedUploads())
        assertTrue(audio.exists())

        server.setCredits(email, 100)
        queue.retryUpload("s2")
        awaitMarker("s2") { it == null }
        assertFalse(audio.exists())
    }
}

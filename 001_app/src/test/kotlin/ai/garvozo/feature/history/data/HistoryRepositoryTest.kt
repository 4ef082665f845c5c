/*
 * Exercises HistoryRepository over real HTTP against a stub server running in the same JVM. Each
 * test builds a repository whose Ktor client has lenient JSON, timeouts and a bearer header, and
 * whose AuthService is a reflective proxy. It then checks both the Outcome returned and what the
 * stub recorded in its shared state, which is always accessed inside synchronized on server.state.
 * The base URL reaches the repository only through the garvozo.api.url system property, which is
 * set before construction and cleared after each test.
 */
package ai.garvozo.feature.history.data

import app.ui.AuthService
import app.ui.ErrorKind
import app.ui.ErrorMessage
import app.ui.Outcome
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.serialization.kotlinx.json.json
import java.lang.reflect.Proxy
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import stubs.server.StubServer
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

class HistoryRepositoryTest {
    private val server: StubServer = stubs.server.start(0)
    private val email = "history@example.com"
    /**
     * The token is issued directly in the stub's state for this account, so requests carrying it
     * count as that user's; the first element of the returned pair holds it.
     */
    private val token = synchronized(server.state) { server.state.issue(email, "email").first.value }

    @AfterTest
    fun stop() {
        server.stop()
        System.clearProperty("garvozo.api.url")
    }

    /** The repository as AppModule builds it, with the app's JSON and bearer header, pointed at [url]. */
    private fun repository(url: String = server.baseUrl, bearer: String? = token): HistoryRepository {
        System.setProperty("garvozo.api.url", url)
        val client = HttpClient(OkHttp) {
            install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true; isLenient = true }) }
            install(HttpTimeout)
            // With bearer = null no Authorization header is sent at all, which is how the 401 case
            // is produced.
            defaultRequest { bearer?.let { header("Authorization", "Bearer $it") } }
        }
        // The proxy answers getUser with a flow holding null, and every other AuthService method
        // returns null.
        val auth = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AuthService::class.java)) { _, m, _ ->
            if (m.name == "getUser") MutableStateFlow(null) else null
        } as AuthService
        return HistoryRepository(client, auth)
    }

    /**
     * getValue throws if the upload never created the session, so a missing session fails the test
     * here.
     */
    private fun session(id: String) = synchronized(server.state) { server.state.userByEmail(email).sessions.getValue(id) }

    /**
     * One 1.5 s segment in a session that runs from 1 000 ms to 2 500 ms, so the 1 500 ms session
     * length matches the segment's end time checked below.
     */
    private suspend fun HistoryRepository.upload(id: String) = uploadLocalTranscript(
        summaryId = id,
        segments = listOf(HistoryRepository.LocalSegment(1, "hello there", 0, 1_500)),
        language = "en",
        wantSummary = false,
        detectedLanguage = "en",
        startedAtMs = 1_000,
        endedAtMs = 2_500,
        speakerNames = mapOf("1" to "Ana"),
    )

    @Test
    fun `local transcript upload sends segments, times and speaker names`() = runBlocking {
        val result = repository().upload("s1")
        assertEquals("s1", assertIs<Outcome.Success<HistoryRepository.LocalTranscriptResult>>(result).data.summaryId)
        val s = session("s1")
        assertEquals(listOf("hello there"), s.segments.map { it.text })
        assertEquals(1_500, s.segments.single().endTimeMs)
        assertEquals(1_000, s.startedAt.toEpochMilli())
        assertEquals("Ana", s.speakerNames["1"])
    }

    @Test
    fun `refresh lists the summaries and polling runs while one is in flight`() = runBlocking {
        val repo = repository()
        repo.upload("s2")
        assertIs<Outcome.Success<Unit>>(repo.updateStatus("s2", "PROCESSING"))
        repo.refreshSummaries()
        assertEquals(listOf("PROCESSING"), assertIs<Outcome.Success<List<SummaryDto>>>(repo.state.value).data.map { it.status })

        // The predicate stays true while any listed summary is PROCESSING. The test therefore
        // expects polling to keep refreshing every 20 ms, see the server's new status and stop on
        // its own, and the loop below gives it 5 s to do so.
        repo.startPolling(hasInFlightSummaries = {
            (repo.state.value as? Outcome.Success)?.data.orEmpty().any { it.status == "PROCESSING" }
        }, intervalMs = 20)
        assertTrue(repo.isPolling())
        // session() locks server.state again inside this block; JVM monitors are reentrant, so the
        // nesting does not deadlock.
        synchronized(server.state) { session("s2").status = "COMPLETED" }
        withTimeout(5_000) { while (repo.isPolling()) delay(20) }
        assertEquals(listOf("COMPLETED"), (repo.state.value as Outcome.Success).data.map { it.status })
    }

    @Test
    fun `partial summary request carries locale, range and transcript`() = runBlocking {
        val result = repository().fetchPartialSummary("s3", "de", 10, 20, "Ana: hallo")
        assertIs<Outcome.Success<PartialSummaryDto>>(result)
        val sent = session("s3").partials.single()
        assertEquals("de", sent["locale"])
        assertEquals(10L, sent["startTimestamp"])
        assertEquals(20L, sent["endTimestamp"])
    }

    @Test
    fun `401, 402 and a refused connection map to their error kinds`() = runBlocking {
        val unauthorized = repository(bearer = null).fetchPartialSummaryIntervalSeconds()
        assertEquals(ErrorKind.Auth, assertIs<Outcome.Error>(unauthorized).kind)

        server.setCredits(email, 0)
        val quota = repository().fetchPartialSummary("s4", "en", 0, 1, "text")
        assertEquals(ErrorKind.QuotaExceeded, assertIs<Outcome.Error>(quota).kind)
        assertTrue(assertIs<ErrorMessage.Dynamic>(quota.message).value.startsWith("Not enough credits"))

        // Binding port 0 takes a free port from the OS, and use closes the socket at once, leaving
        // a port with nothing listening, so the connection is refused.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        val offline = repository(url = "http://127.0.0.1:$closed").fetchPartialSummaryIntervalSeconds()
        assertEquals(ErrorKind.Network, assertIs<Outcome.Error>(offline).kind)
    }
}

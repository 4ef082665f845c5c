/*
 * Runs one queued local recording end to end: a 3-second WAV is enqueued, LocalTranscriptionWorker
 * takes the job, puts the engine binary in place, transcribes the file into the SQLite-backed
 * session store, and the job store's flow reports the outcome. user.home is moved to a temp
 * directory so every AppDirs path lands there, and the database file in that directory gets its
 * schema before the test runs. The auth service reports no signed-in user, so the sync step keeps
 * the transcript local.
 */
package app.ui

import ai.garvozo.feature.history.data.HistoryRepository
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import java.lang.reflect.Proxy
import java.util.Properties
import kotlin.io.path.createTempDirectory
import kotlin.math.sin
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import stubs.audio.writeWavMono16k

class LocalTranscriptionWorkerTest {
    private val home = createTempDirectory("garvozo-local").toFile()
    /**
     * Read before init changes user.home: properties and init blocks run in declaration order, so
     * this holds the original value for cleanUp to restore.
     */
    private val savedHome = System.getProperty("user.home")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * foreign_keys=true turns on SQLite foreign key enforcement for this connection.
     */
    private val driver = JdbcSqliteDriver("jdbc:sqlite:${File(home, "garvozo_local.db")}?foreign_keys=true", Properties())
        .also { LocalDatabase.schema().create(it) }

    init {
        System.setProperty("user.home", home.path)
    }

    @AfterTest
    fun cleanUp() {
        scope.cancel()
        driver.close()
        System.setProperty("user.home", savedHome)
        home.deleteRecursively()
    }

    @Test
    fun `a queued local recording is transcribed by the engine into the local store`() = runBlocking {
        // Signed out: the sync leaves the transcript in the local store.
        val auth = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AuthService::class.java)) { _, m, _ ->
            if (m.name == "getUser" || m.name == "observeUser") MutableStateFlow(null) else null
        } as AuthService
        val settings = SettingsStore(EncryptedKeyVault(object : TextChannel {
            private var key: String? = null
            override fun send(message: String) { key = message }
            override fun poll(): String? = key
        }))
        val history = HistoryRepository(HttpClient(OkHttp), auth)
        val store = SessionStoreImpl(SqlItemStore(LocalDatabase(driver)), scope)
        val jobs = RecordingJobStore(history)
        // The worker is not kept in a variable; constructing it in scope is what lets it pick up
        // the job queued below.
        LocalTranscriptionWorker(jobs, store, SessionSyncManager(store, history, auth, settings, scope), scope)

        // One second of tone, one of silence, one of tone.
        val audio = File(AppDirs.getRecordingsDir(), "session_s1_mic.wav")
        // 48,000 samples at 16 kHz is 3 s; samples 16,000–31,999 are zero and the rest a tone of
        // amplitude 8,000.
        writeWavMono16k(audio, ShortArray(48_000) { if (it in 16_000 until 32_000) 0 else (sin(it * 0.1) * 8_000).toInt().toShort() })
        // The duration agrees with the timestamps: 4,000 − 1,000 = 3,000 ms.
        store.createPending(id = "s1", createdAtMs = 1_000, callEndedAtMs = 4_000, durationMs = 3_000, audioSource = "Mic", language = "en")
        EnqueueSessionCoroutine.enqueueSession(jobs, "s1", audio, generateSummary = false, localModelId = ModelSize.Base.id)

        // single() needs exactly one job in every emission checked; the wait ends at COMPLETED or
        // FAILED, and the next line shows the job's error if it failed.
        val job = withTimeout(60_000) { jobs.jobs.first { it.single().status in setOf(JobStatus.COMPLETED, JobStatus.FAILED) }.single() }
        assertEquals(JobStatus.COMPLETED, job.status, job.error)
        assertTrue(File(AppDirs.getBinDir(), BinaryNames.binaryName()).canExecute())
        val saved = store.getPending("s1")!!
        assertEquals("COMPLETED", saved.status)
        // Two speech regions are expected, each boundary 20 ms outside the points where the tone
        // switches, 1,000 and 2,000 ms.
        assertEquals(listOf(0L to 1_020L, 1_980L to 3_000L), saved.segments.map { it.startTimeMs to it.endTimeMs })
        assertTrue(saved.segments.all { it.text.startsWith("Speech") })
    }
}

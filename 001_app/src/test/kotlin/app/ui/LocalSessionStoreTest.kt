// Not compiled yet (.pending): DatabaseOpener and SessionStoreImpl stay excluded until CipherFactory
// (VaultFactory, key vaults) and createScope (BackgroundScopesKt -> CrashReporter) compile; then
// rename this file to LocalSessionStoreTest.kt. It passed with those two names stood in locally.
package app.ui

import ai.garvozo.TranscriptSegmentDto
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.io.File
import java.net.URLEncoder
import java.util.Properties
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * JUnit builds a new instance for each test, so every test gets its own temp directory, scope and
 * in-memory key, and cleanUp deletes the directory afterwards.
 */
class LocalSessionStoreTest {
    private val dir = createTempDirectory("garvozo-store").toFile()
    private val file = File(dir, "garvozo_local.db")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The channel keeps only the last message sent and poll returns it, so the vault finds the
     * same key on every open within one test.
     */
    private val vault = EncryptedKeyVault(object : TextChannel {
        private var key: String? = null
        override fun send(message: String) { key = message }
        override fun poll(): String? = key
    })

    /**
     * Each call opens the same file with the same vault; reopening is how the tests see what was
     * persisted or quarantined.
     */
    private fun open() = DatabaseOpener.openDatabase(file, vault)

    /**
     * Fixed times whose duration agrees: 6,000 − 1,000 = 5,000 ms.
     */
    private suspend fun TranscriptRepository.create(id: String) =
        createPending(id = id, createdAtMs = 1_000, callEndedAtMs = 6_000, durationMs = 5_000, audioSource = "MIC", language = "en")

    /**
     * Counts files in the directory named with the garvozo_local.db.unreadable- prefix; the !!
     * throws if the directory cannot be listed.
     */
    private fun quarantined() = dir.list()!!.filter { it.startsWith("garvozo_local.db.unreadable-") }

    @AfterTest
    fun cleanUp() {
        scope.cancel()
        dir.deleteRecursively()
    }

    @Test
    fun pendingSessionIsStoredRenamedQueuedAndDiscarded() = runBlocking {
        val repository = open()
        val store = SessionStoreImpl(repository, scope)
        store.create("s1")
        // This first save is replaced by the next one: the checks below expect only the three new
        // segments and the language de.
        store.saveTranscriptSegments("s1", listOf(TranscriptSegmentDto(0, "old", 0)), "en")
        val segments = listOf(TranscriptSegmentDto(1, "a", 0, 400), TranscriptSegmentDto(0, "b", 500), TranscriptSegmentDto(1, "c", 900))
        store.saveTranscriptSegments("s1", segments, "de")

        store.updateMetadata("s1", mapOf("1" to "Ana"))
        val saved = store.getPending("s1")!!
        assertEquals(segments, saved.segments)
        // Saving segments leaves the session COMPLETED with the detected language and no error.
        assertEquals(listOf("COMPLETED", "de", null), listOf(saved.status, saved.detectedLanguage, saved.error))
        assertEquals(mapOf("1" to "Ana"), saved.speakerNames)

        // The true passed here comes back as wantSummaryOnSync after the session has left the
        // queue.
        store.queueForSync("s1", true)
        assertEquals(listOf("s1"), store.getAllPending().map { it.id })
        assertEquals(1, store.incrementSyncAttempts("s1"))
        // removePending takes the session off the sync queue only; getPending still finds the row
        // afterwards.
        store.removePending("s1")
        assertTrue(store.getAllPending().isEmpty())
        assertTrue(store.getPending("s1")!!.wantSummaryOnSync)

        // observePending still lists s1 after removePending, so it follows stored sessions rather
        // than the sync queue; first waits for the emission that includes it.
        withTimeout(5_000) { store.observePending().first { list -> list.any { it.id == "s1" } } }
        store.discardPending("s1")
        // value is read right after discardPending with no wait, so the flow must be updated
        // before discardPending returns.
        assertTrue(store.observePending().value.none { it.id == "s1" })
        assertNull(store.getPending("s1"))
        // Discarding also removes the session's segments.
        assertTrue(repository.getSegments("s1").isEmpty())
    }

    @Test
    fun deletingTheSessionRowCascadesToItsSegments() = runBlocking {
        val repository = open()
        val store = SessionStoreImpl(repository, scope)
        store.create("s1")
        store.saveTranscriptSegments("s1", listOf(TranscriptSegmentDto(0, "a", 0)), "en")
        // The row is deleted through the repository, not the store, so the segments going with it
        // is the database's doing.
        repository.deleteSession("s1")
        assertTrue(repository.getSegments("s1").isEmpty())
    }

    @Test
    fun sessionsLeftProcessingAreMarkedErrorWhenTheStoreIsBuilt() = runBlocking {
        val repository = open()
        // A store built while this session is still in its just-created state turns it into an
        // error with interrupted by app restart; a session created after the store is built keeps
        // the error markError gives it.
        SessionStoreImpl(repository, scope).create("left")
        val store = SessionStoreImpl(repository, scope)
        store.create("new")
        store.markError("new", "no audio recorded")
        val left = store.getPending("left")!!
        assertEquals("ERROR" to "interrupted by app restart", left.status to left.error)
        val failed = store.getPending("new")!!
        assertEquals("ERROR" to "no audio recorded", failed.status to failed.error)
    }

    @Test
    fun unreadableOrOldFilesAreQuarantinedAndRecreated() = runBlocking {
        // Plain text in place of the database makes the first open set the file aside and create a
        // new one, which the save then writes to.
        file.writeText("not a database")
        open().saveSession(LocalSessionEntity("s1", "COMPLETED", 1, null, null, 0, null, null, null, null, "{}", null))
        assertEquals(1, quarantined().size)
        // A second open finds s1, so the new file persists and is not quarantined again.
        assertEquals("s1", open().findSession("s1")?.id)
        // Quarantined copies are deleted so the count at the end reflects only the next open.
        quarantined().forEach { File(dir, it).delete() }

        // The key is URL-encoded because it goes into the query string of the JDBC URL; the driver
        // opens the file with SQLCipher under the vault's key.
        val key = URLEncoder.encode(vault.getEncodedKey(), "UTF-8")
        JdbcSqliteDriver("jdbc:sqlite:${file.absolutePath}?cipher=sqlcipher&key=$key", Properties()).use {
            // With user_version set to 1 the next open treats the file as an old version: it is
            // quarantined, s1 is gone and exactly one quarantined copy appears.
            it.execute(null, "PRAGMA user_version = 1", 0)
        }
        assertNull(open().findSession("s1"))
        assertEquals(1, quarantined().size)
    }
}

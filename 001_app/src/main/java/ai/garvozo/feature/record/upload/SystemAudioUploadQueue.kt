package ai.garvozo.feature.record.upload

import ai.garvozo.feature.history.data.HistoryRepository
import app.ui.AppDirs
import app.ui.ErrorKind
import app.ui.Outcome
import java.io.File
import java.io.FileFilter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Durable upload queue for the system-audio recordings.
 *
 * Every session writes a small JSON marker next to its audio file; the queue picks the markers
 * up, uploads the audio and retries transient failures with a capped backoff. A quota failure
 * parks the marker, and too many failed attempts mark it as given up.
 */
class SystemAudioUploadQueue(
    private val repository: HistoryRepository,
    private val dir: File = AppDirs.getRecordingsDir(),
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val scope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1)),
    private val pollIntervalMillis: Long = 10_000,
    private val maxAttempts: Int = 50,
) {
    // Unknown keys are ignored so markers with extra fields still load. Defaults are written so
    // every field is explicit on disk.
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    private val mutex = Mutex()
    private val started = AtomicBoolean(false)

    @Serializable
    data class Marker(
        val sessionId: String,
        /** Language passed along with the upload. */
        val language: String? = null,
        val attempt: Int = 0,
        val nextAttemptAtMillis: Long = 0L,
        /** Set on a quota error. */
        val quotaBlocked: Boolean = false,
        /** Set once the attempts are exhausted. */
        val gaveUp: Boolean = false,
        /** Set once the upload succeeded but the audio file could not be removed yet. */
        val uploaded: Boolean = false,
    )

    private fun markerFile(sessionId: String) = File(dir, "session_$sessionId.upload.json")

    private fun audioFile(sessionId: String) = File(dir, "session_${sessionId}_system.ogg")

    private fun micMarkerFile(sessionId: String) = File(dir, "session_$sessionId.mic.json")

    fun readMarker(sessionId: String): Marker? {
        val file = markerFile(sessionId)
        if (!file.exists()) return null
        // A corrupt or partial marker reads as null, the same as no marker.
        return runCatching { json.decodeFromString<Marker>(file.readText()) }.getOrNull()
    }

    private fun writeMarker(marker: Marker) {
        dir.mkdirs()
        val file = markerFile(marker.sessionId)
        // The thread id and nanoTime make the temp name unique, so concurrent writers never share
        // a temp file.
        val tmp = File(dir, "${file.name}.${Thread.currentThread().threadId()}.${System.nanoTime()}.tmp")
        tmp.writeText(json.encodeToString(marker))
        // On some platforms renameTo fails when the target exists. The fallback deletes the
        // target, retries the rename, and finally copies the bytes.
        if (!tmp.renameTo(file)) {
            file.delete()
            if (!tmp.renameTo(file)) {
                tmp.copyTo(file, overwrite = true)
                tmp.delete()
            }
        }
        AppDirs.restrictPermissions(file)
    }

    private fun deleteMarker(sessionId: String) {
        markerFile(sessionId).delete()
    }

    /** Queue a session for upload. Called right after the file is saved. */
    fun enqueue(sessionId: String, language: String?) {
        writeMarker(Marker(sessionId = sessionId, language = language))
        AppDirs.restrictPermissions(audioFile(sessionId))
        // The upload runs on the queue scope. The marker is written first, so a crash before the
        // upload still leaves work for processQueue.
        scope.launch { uploadSession(sessionId) }
    }

    /**
     * Re-examine the queue: retry every marker that is not [Marker.quotaBlocked], not
     * [Marker.gaveUp], and past its backoff. Also picks up audio that was never enqueued.
     */
    suspend fun processQueue() {
        loadRegistry()
        val now = clock()
        // Sorting by due time sends the longest-waiting sessions first. Each upload reacquires the
        // mutex and rechecks the marker.
        readAllMarkers()
            .filter { !it.quotaBlocked && !it.gaveUp && it.nextAttemptAtMillis <= now }
            .sortedBy { it.nextAttemptAtMillis }
            .forEach { uploadSession(it.sessionId) }
    }

    /** Writes a marker for every session with a mic marker and audio but no upload marker. */
    fun loadRegistry() {
        // Sessions with an unreadable marker still appear here by file name, so they are not
        // recreated.
        val markerIds = dir.listFiles(FileFilter { it.name.startsWith("session_") && it.name.endsWith(".upload.json") })
            .orEmpty()
            .map { it.name.removePrefix("session_").removeSuffix(".upload.json") }
            .toSet()
        dir.listFiles(FileFilter { it.name.startsWith("session_") && it.name.endsWith(".mic.json") })
            .orEmpty()
            .forEach { mic ->
                val id = mic.name.removePrefix("session_").removeSuffix(".mic.json")
                // Sessions with an upload marker, or with missing or empty audio, are skipped.
                // Recovered markers carry no language.
                if (id !in markerIds && hasAudio(id)) {
                    writeMarker(Marker(sessionId = id))
                }
            }
    }

    /** Drains the queue once in the background. */
    fun startProcessing() {
        scope.launch { processQueue() }
    }

    /** True when the session's audio file exists and is not empty. */
    private fun hasAudio(id: String): Boolean {
        val audio = audioFile(id)
        return audio.exists() && audio.length() > 0
    }

    private fun readAllMarkers(): List<Marker> =
        dir.listFiles(FileFilter { it.name.startsWith("session_") && it.name.endsWith(".upload.json") })
            .orEmpty()
            .mapNotNull { runCatching { json.decodeFromString<Marker>(it.readText()) }.getOrNull() }

    /** Session ids whose audio is still waiting for upload. */
    fun pendingSessionIds(): Set<String> =
        readAllMarkers().filterNot { it.uploaded }.map { it.sessionId }
            .filter { hasAudio(it) }.toSet()

    /** Session ids that are no longer retried automatically, uploaded ones excluded. */
    fun failedUploads(): Set<String> =
        readAllMarkers()
            .filter { (it.quotaBlocked || it.gaveUp) && !it.uploaded }
            .map { it.sessionId }
            .filter { hasAudio(it) }
            .toSet()

    /** Resets the retry state of a session and tries to upload it again now. */
    fun retryUpload(sessionId: String) {
        scope.launch {
            // Only an existing marker is reset. Without one, uploadSession returns at once.
            mutex.withLock {
                readMarker(sessionId)?.let {
                    writeMarker(
                        it.copy(
                            attempt = 0,
                            nextAttemptAtMillis = 0L,
                            quotaBlocked = false,
                            gaveUp = false,
                        ),
                    )
                }
            }
            // This runs after the lock is released. Mutex is not reentrant, so calling
            // uploadSession while still holding the lock would suspend forever.
            uploadSession(sessionId)
        }
    }

    fun resumePending() {
        // Only the first call starts the loop; later calls return at once.
        if (!started.compareAndSet(false, true)) return
        scope.launch {
            while (isActive) {
                // Failures are swallowed so one bad pass does not end the polling loop.
                runCatching { processQueue() }
                delay(pollIntervalMillis)
            }
        }
    }

    /** One upload attempt for a session, serialized through the mutex. */
    private suspend fun uploadSession(sessionId: String) = mutex.withLock {
        var marker = readMarker(sessionId) ?: return@withLock
        // Every caller goes through this guard, so a direct enqueue or reset still honours
        // parking, giving up and the backoff time.
        if (marker.quotaBlocked || marker.gaveUp || marker.nextAttemptAtMillis > clock()) return@withLock
        val audio = audioFile(sessionId)
        val mic = micMarkerFile(sessionId)

        if (marker.uploaded) {
            // The upload already succeeded; only the cleanup is left.
            finishUpload(sessionId, marker, audio, mic)
            return@withLock
        }

        // An empty file counts as missing, matching hasAudio, so zero-byte recordings are dropped
        // instead of uploaded.
        if (!audio.exists() || audio.length() <= 0) {
            // Audio is gone or empty: nothing left to upload.
            runCatching { mic.delete() }
            deleteMarker(sessionId)
            return@withLock
        }

        // Send the mic transcript along if it is still on disk.
        val micTranscript = mic.takeIf { it.exists() }?.runCatching { readText() }?.getOrNull()
        when (val result = repository.uploadSystemAudio(sessionId, audio, marker.language, micTranscript)) {
            is Outcome.Success -> finishUpload(sessionId, marker, audio, mic)
            is Outcome.Error -> {
                // Quota errors do not consume an attempt. The marker stays parked until
                // retryUpload clears quotaBlocked.
                if (result.kind == ErrorKind.QuotaExceeded) {
                    // Park until the session is reset.
                    writeMarker(marker.copy(quotaBlocked = true))
                } else {
                    val attempt = marker.attempt + 1
                    // With maxAttempts = 50, the 50th consecutive failure sets gaveUp, leaving
                    // attempt at 50.
                    if (attempt >= maxAttempts) {
                        // Out of attempts: stop retrying automatically.
                        writeMarker(marker.copy(attempt = attempt, gaveUp = true))
                    } else {
                        writeMarker(marker.copy(attempt = attempt, nextAttemptAtMillis = clock() + backoffMillis(attempt)))
                    }
                }
            }
            is Outcome.Idle -> Unit
        }
    }

    /** Upload confirmed: remove the local files and the marker. */
    private fun finishUpload(sessionId: String, marker: Marker, audio: File, mic: File) {
        runCatching { mic.delete() }
        val deleted = runCatching { audio.delete() }.getOrDefault(false)
        // A false result from delete while the file is already absent still counts as cleaned up.
        if (deleted || !audio.exists()) {
            deleteMarker(sessionId)
            return
        }
        // The audio could not be removed: remember the upload and retry the cleanup later.
        writeMarker(
            marker.copy(
                uploaded = true,
                attempt = marker.attempt + 1,
                nextAttemptAtMillis = clock() + backoffMillis(marker.attempt + 1),
            ),
        )
    }

    private fun backoffMillis(attempt: Int): Long {
        val base = 5_000L
        // Each step triples the delay and caps it at 300 s: attempt 1 waits 5 s, 2 waits 15 s, 3
        // waits 45 s, 4 waits 135 s, and attempt 5 onward waits 300 s. Attempt 0 or below is
        // treated as attempt 1.
        return generateSequence(base) { (it * 3).coerceAtMost(300_000L) }
            .drop((attempt - 1).coerceAtLeast(0)).first().coerceAtMost(300_000L)
    }
}

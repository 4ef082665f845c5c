/*
 * Builds the app graph with Koin once for every test, with one StubServer, a temp user.home and a
 * capture pointed at a generated WAV through garvozo.capture.wav, then checks RecordingViewModel
 * through its intents and state. The companion setup writes the WAV and a model file with its
 * checksum, starts Koin, creates the local transcription worker, runs the preflight and signs one
 * account in on the PRO plan. Each test takes a new view model from a fresh UserSession scope and
 * sets the credit balance it needs. Settings one test writes stay in effect for the tests run
 * after it.
 */
package app.ui

import ai.garvozo.feature.record.service.WhisperRustService
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.snackbar_insufficient_ai_credits
import garvozo.composeapp.generated.resources.snackbar_insufficient_cloud_credits
import java.io.File
import java.nio.file.Files
import java.util.UUID
import kotlin.math.PI
import kotlin.math.sin
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.TypeQualifier
import org.koin.mp.KoinPlatform
import stubs.audio.writeWavMono16k
import stubs.server.StubServer

/** The recording view model as Koin builds it, against the stand-in server and capture device. */
class RecordingViewModelTest {
    companion object {
        private const val EMAIL = "rec@test.dev"
        private lateinit var server: StubServer

        @BeforeAll
        @JvmStatic
        fun up() = runBlocking {
            val home = Files.createTempDirectory("rvm").toFile()
            // user.home is set first so every AppDirs path used by the setup and the tests
            // resolves inside the temp directory.
            System.setProperty("user.home", home.path)
            server = stubs.server.start(0)
            System.setProperty("garvozo.api.url", server.baseUrl)
            // Three tone bursts apart by silence: the stand-in server hears three utterances.
            val wav = File(home, "speech.wav")
            // 6 s at 16 kHz, with a 220 Hz tone of amplitude 8000 for the first 1.2 s of every 2
            // s.
            val samples = ShortArray(16_000 * 6) { i ->
                val t = i / 16_000.0
                if ((t % 2.0) < 1.2) (8000 * sin(2 * PI * 220 * t)).toInt().toShort() else 0
            }
            writeWavMono16k(wav, samples)
            System.setProperty("garvozo.capture.wav", wav.path)
            // The local model as the downloader leaves it: file plus checksum.
            val model = RecordState().selectedLocalModel
            // 64 bytes of value 1 and a .sha256 file holding their digest, so a checksum check on
            // this file passes with no download.
            val modelFile = File(AppDirs.getModelsDir().apply { mkdirs() }, model.fileName).apply { writeBytes(ByteArray(64) { 1 }) }
            File(modelFile.path + ".sha256").writeText(WhisperRustService.sha256Hex(modelFile))
            // Koin must be started before anything below asks it for an instance.
            startKoin { modules(getModule()) }
            // As AppRoot does once the key vault is usable: the worker runs the queued local jobs.
            KoinPlatform.getKoin().get<LocalTranscriptionWorker>()
            // As at the program's start: the preflight puts the engine into the bin folder.
            assertNull(runPreflightChecks(KoinPlatform.getKoin().get()))
            // Sign-in goes through the AuthService from Koin, so the account is signed in within
            // the same graph the view models come from.
            val auth = KoinPlatform.getKoin().get<AuthService>()
            auth.sendEmailOtp(EMAIL)
            auth.verifyEmailOtp(EMAIL, server.lastOtp(EMAIL)!!)
            server.setPlan(EMAIL, "PRO")
        }

        @AfterAll
        @JvmStatic
        fun down() {
            // Stopping Koin lets startKoin be called again later in the same JVM.
            stopKoin()
            server.stop()
        }
    }

    private fun newViewModel(): RecordingViewModel =
        KoinPlatform.getKoin().createScope(UUID.randomUUID().toString(), TypeQualifier(UserSession::class)).get()

    private suspend fun RecordingViewModel.await(what: (RecordState) -> Boolean): RecordState =
        withTimeout(15_000) { state.first(what) }

    private suspend fun RecordingViewModel.credits(balance: Int) {
        // The server balance is changed first, then RefreshUsage makes the view model fetch it;
        // the wait also needs cloudEnabled, so even the balances of 3 and 2 used below must leave
        // cloud enabled.
        server.setCredits(EMAIL, balance)
        handleIntent(RecordingIntent.RefreshUsage)
        await { it.creditsAvailable == balance && it.cloudEnabled }
    }

    /** Records [source] in [mode] for 1.5 s once [ready] returns for the session id, then stops; gives the session id. */
    private suspend fun RecordingViewModel.record(mode: ProcessingLocation, source: AudioSource, ready: suspend (String) -> Unit = {}): String {
        handleIntent(RecordingIntent.SetTranscriptionMode(mode))
        handleIntent(RecordingIntent.SetAudioSource(source))
        handleIntent(RecordingIntent.Start(emptyList()))
        await { it.isRecording }
        // sessionId is read only once isRecording is true; assertNotNull fails the test if it is
        // still null.
        val id = assertNotNull(sessionId)
        // ready runs before the 1.5 s delay, so a test can wait for every track to open before
        // recording time counts.
        ready(id)
        delay(1500)
        handleIntent(RecordingIntent.Stop)
        await { !it.isRecording }
        return id
    }

    @Test
    fun theCpuCheckThePreflightStoresReachesTheRecordState() = runBlocking {
        val settings = KoinPlatform.getKoin().get<SettingsStore>()
        settings.setCpuIncompatibleWithLocal(true)
        try {
            newViewModel().await { it.cpuIncompatible }
        } finally {
            settings.setCpuIncompatibleWithLocal(false)
        }
        // runBlocking would otherwise return the try expression's RecordState, and JUnit Jupiter
        // runs only test methods that return void.
        Unit
    }

    @Test
    fun micOnlyTurnsCloudOptionsOffAndCreditsGateStartAndPartials() = runBlocking {
        val vm = newViewModel()
        vm.credits(500)
        vm.handleIntent(RecordingIntent.SetTranscriptionMode(ProcessingLocation.Cloud))
        vm.handleIntent(RecordingIntent.ToggleRealtime(true))
        vm.handleIntent(RecordingIntent.ToggleKeywordSearch(true))
        vm.handleIntent(RecordingIntent.TogglePartialSummaries(true))
        // All three options are accepted with 500 credits in cloud mode.
        vm.await { it.realtimeEnabled && it.keywordSearchEnabled && it.partialSummariesEnabled }

        vm.handleIntent(RecordingIntent.SetAudioSource(AudioSource.Mic))
        val mic = vm.state.value
        // The state is read with no wait, so switching to Mic clears all three options within
        // handleIntent.
        assertFalse(mic.realtimeEnabled || mic.keywordSearchEnabled || mic.partialSummariesEnabled)

        // A partial costs 4 credits, a cloud minute 8 (batch) plus 16 for the summary.
        vm.credits(3)
        vm.handleIntent(RecordingIntent.SetAudioSource(AudioSource.System))
        vm.handleIntent(RecordingIntent.ToggleRealtime(true))
        vm.handleIntent(RecordingIntent.TogglePartialSummaries(true))
        assertEquals(UiText.ResourceText(Res.string.snackbar_insufficient_ai_credits), vm.state.value.snackbarMessage)
        assertFalse(vm.state.value.partialSummariesEnabled)

        // With the summary off, a cloud minute still needs 8 credits, more than the 3 held, so
        // Start is refused with the cloud credits message and no session id is set.
        vm.handleIntent(RecordingIntent.ToggleSummary(false))
        vm.handleIntent(RecordingIntent.Start(emptyList()))
        vm.await { it.snackbarMessage == UiText.ResourceText(Res.string.snackbar_insufficient_cloud_credits) }
        assertFalse(vm.state.value.isRecording)
        assertNull(vm.sessionId)
    }

    @Test
    fun aMicThatDoesNotOpenEndsTheRecordingWithItsError() = runBlocking {
        val vm = newViewModel()
        vm.credits(500)
        vm.handleIntent(RecordingIntent.SetTranscriptionMode(ProcessingLocation.Local))
        vm.handleIntent(RecordingIntent.SetAudioSource(AudioSource.Mic))
        // This device name makes the capture fail to open; the wait below expects the capture's
        // error text word for word as plain text.
        vm.handleIntent(RecordingIntent.SetMicDevice("unplugged"))
        vm.handleIntent(RecordingIntent.Start(emptyList()))
        vm.await { it.snackbarMessage == UiText.PlainText("No microphone capture device unplugged") }
        vm.await { !it.isRecording }
        assertNull(vm.sessionId)
    }

    @Test
    fun localStartStopIsTranscribedFromTheOggIntoTheStoreAndListedInTheHistory() = runBlocking {
        val vm = newViewModel()
        vm.credits(500)
        // Every start is gated on the model chosen in Settings being on disk.
        val settings = KoinPlatform.getKoin().get<SettingsStore>()
        settings.setSelectedWhisperModel(ModelSize.Small.key)
        // The download starts only once state shows Small selected, and toList waits for the whole
        // progress flow, so the file is complete before recording.
        ModelDownloader.downloadModel(vm.await { it.selectedLocalModel == ModelSize.Small }.selectedLocalModel).toList()
        // The final summary language chosen in Settings is the staged session's language.
        settings.setFinalSummaryLanguage("de")
        vm.await { it.finalSummaryLanguage == "de" }
        val id = vm.record(ProcessingLocation.Local, AudioSource.Mic)

        val mic = File(AppDirs.getRecordingsDir(), "session_${id}_mic.ogg")
        // With the mic only, the mic track is written as Ogg and no system track file is created.
        assertEquals("OggS", mic.readBytes().copyOf(4).decodeToString())
        assertFalse(File(AppDirs.getRecordingsDir(), "session_${id}_system.ogg").exists())
        val store = KoinPlatform.getKoin().get<TranscriptRepository>()
        // The session appears in the store some time after stop, so the store is polled every 100
        // ms for up to 10 s.
        withTimeout(10_000) { while (store.getPending(id) == null) delay(100) }
        assertEquals("de", store.getPending(id)!!.language)
        // The staged session keeps the length recorded (1.5 s), not the timer reset at stop.
        assertTrue(store.getPending(id)!!.durationMs >= 1_000)
        // The worker runs the engine stand-in on the Ogg: the first tone burst is one speech region.
        val jobs = KoinPlatform.getKoin().get<RecordingJobStore>()
        val job = withTimeout(60_000) {
            // The wait ends when this session's job reaches COMPLETED or FAILED; single then
            // requires exactly one job with that id.
            jobs.jobs.first { list -> list.any { it.sessionId == id && it.status in setOf(JobStatus.COMPLETED, JobStatus.FAILED) } }
        }.single { it.sessionId == id }
        assertEquals(JobStatus.COMPLETED, job.status, job.error)
        // The job uses the Small model chosen above, not the default the setup wrote.
        assertEquals(ModelSize.Small.id, job.modelId)
        val segments = store.getPending(id)!!.segments
        assertTrue(segments.isNotEmpty() && segments.all { it.text.startsWith("Speech") }, segments.toString())
        // A separate HistoryViewModel in a new scope must list a summary whose localSourceId is
        // this session; orEmpty treats any state other than Success as an empty list.
        val history = KoinPlatform.getKoin().createScope(UUID.randomUUID().toString(), TypeQualifier(UserSession::class)).get<HistoryViewModel>()
        withTimeout(10_000) {
            history.uiState.first { ui -> (ui.summaries as? Outcome.Success)?.data.orEmpty().any { it.localSourceId == id } }
        }
        Unit
    }

    @Test
    fun localBothQueuesTheSystemTrackAndTheEchoCancelledMic() = runBlocking {
        val vm = newViewModel()
        vm.credits(500)
        // The mic capture may open after the system one (the first sound-system call is slow).
        val id = vm.record(ProcessingLocation.Local, AudioSource.Both) { id ->
            withTimeout(10_000) { while (!File(AppDirs.getRecordingsDir(), "session_${id}_mic.ogg").exists()) delay(50) }
        }
        val jobs = KoinPlatform.getKoin().get<RecordingJobStore>()
        // The first list holding this session's job is enough: only its audio files are checked,
        // not its outcome.
        val job = withTimeout(60_000) { jobs.jobs.first { list -> list.any { it.sessionId == id } } }.single { it.sessionId == id }
        // The system Ogg comes first and the mic track last as a WAV named aec_…_mic_clean; the
        // regex escapes the dot before wav.
        assertEquals("session_${id}_system.ogg", job.audioFiles.first().name)
        assertTrue(job.audioFiles.last().name.matches(Regex("aec_.*_mic_clean\\.wav")), job.audioFiles.toString())
    }

    @Test
    fun cloudSystemWithoutRealtimeGoesToTheUploadQueue() = runBlocking {
        val vm = newViewModel()
        vm.credits(500)
        val id = vm.record(ProcessingLocation.Cloud, AudioSource.System)
        // The queue uploads the system track; the server then lists the session.
        val history = KoinPlatform.getKoin().get<ai.garvozo.feature.history.data.HistoryRepository>()
        withTimeout(15_000) {
            // fetchSummary is called again on every pass; unless its first non-Idle value is
            // Success, the loop waits 300 ms and retries, within 15 s.
            while (history.fetchSummary(id).first { it !is Outcome.Idle } !is Outcome.Success) delay(300)
        }
        Unit
    }

    @Test
    fun liveStreamFeedsTranscriptPartialsAndQuestionsWithTheirGates() = runBlocking {
        val vm = newViewModel()
        vm.credits(500)
        KoinPlatform.getKoin().get<SettingsStore>().setContextSummaryLanguage("fr")
        // The language is awaited in state before recording starts, so the partial below is sent
        // with it.
        vm.await { it.contextSummaryLanguage == "fr" }
        vm.handleIntent(RecordingIntent.SetTranscriptionMode(ProcessingLocation.Cloud))
        vm.handleIntent(RecordingIntent.SetAudioSource(AudioSource.System))
        vm.handleIntent(RecordingIntent.ToggleRealtime(true))
        vm.handleIntent(RecordingIntent.Start(emptyList()))
        vm.await { it.isRecording }
        // Transcripts arriving show the live stream is running before a partial is requested.
        vm.await { it.transcripts.isNotEmpty() }

        vm.handleIntent(RecordingIntent.RequestManualPartial)
        // The wait needs one partial listed and generation finished.
        vm.await { it.partialSummaries.size == 1 && !it.isGeneratingPartial }
        // It went out in the live summary language chosen in Settings.
        val partial = synchronized(server.state) { server.state.userByEmail(EMAIL).session(vm.sessionId!!).partials.single() }
        assertEquals("fr", partial["locale"])
        // A second manual partial inside 30 s is refused with the wait message.
        vm.handleIntent(RecordingIntent.RequestManualPartial)
        // The snackbar is checked with no wait, so the refusal is set within handleIntent; the
        // cast fails the test if the message is not plain text.
        assertTrue((vm.state.value.snackbarMessage as UiText.PlainText).value.startsWith("Aguarde"))
        // The refused request adds no partial.
        assertEquals(1, vm.state.value.partialSummaries.size)

        vm.handleIntent(RecordingIntent.AskLiveQuestion("What was said?"))
        // An answer is in when one is listed and no question is pending.
        vm.await { it.liveAnswers.size == 1 && it.pendingLiveQuestion == null }
        // Without the 6 credits of a chat message the question is refused.
        vm.credits(2)
        vm.handleIntent(RecordingIntent.AskLiveQuestion("And then?"))
        // With 2 credits, below the 6 a chat message costs, the refusal is in state right after
        // handleIntent.
        assertEquals(UiText.ResourceText(Res.string.snackbar_insufficient_ai_credits), vm.state.value.snackbarMessage)

        vm.handleIntent(RecordingIntent.Stop)
        vm.await { !it.isRecording }
        Unit
    }
}

/*
 * Builds a HistoryViewModel from the real repository, a SQLite store in a temporary home, the
 * settings store, the sync manager and the upload queues, all against a local HTTP test server.
 * Auth is a dynamic proxy whose user and event flows are plain MutableStateFlows: a test signs in
 * by filling user and signs out by setting it to null. Tests act through onAction and poll uiState
 * with until, which fails showing the last state seen. Reads and writes of the server's data hold
 * synchronized(server.state).
 */
package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.auth.UserAccountDto
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.history.data.SummaryDto
import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.serialization.kotlinx.json.json
import java.io.File
import java.lang.reflect.Proxy
import java.util.Properties
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.LocalDate
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement
import ui.HistoryEvent

/** HistoryViewModel built as AppModule builds it, against the stand-in server and a temporary local store. */
class HistoryViewModelTest {
    private val server = stubs.server.start(0)
    private val email = "list@example.com"
    /**
     * The token is issued directly by the server for this address. The client sends it on every
     * request, so calls act as this user even while the user flow is null.
     */
    private val token = synchronized(server.state) { server.state.issue(email, "email").first.value }
    private val home = createTempDirectory("garvozo-history").toFile()
    private val savedHome = System.getProperty("user.home")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The database file lives in the temporary home, foreign keys are enforced through the URL
     * flag, and the schema is created once per test instance.
     */
    private val driver = JdbcSqliteDriver("jdbc:sqlite:${File(home, "garvozo_local.db")}?foreign_keys=true", Properties())
        .also { LocalDatabase.schema().create(it) }
    private val client: HttpClient
    private val user = MutableStateFlow<UserAccountDto?>(null)
    private val events = MutableStateFlow<AuthState>(AuthState.Initializing)
    private val repo: HistoryRepository
    private val store = SessionStoreImpl(SqlItemStore(LocalDatabase(driver)), scope)
    /**
     * The vault's key channel keeps one string in memory: send replaces it and poll returns it, so
     * no key file is written.
     */
    private val settings = SettingsStore(EncryptedKeyVault(object : TextChannel {
        private var key: String? = null
        override fun send(message: String) { key = message }
        override fun poll(): String? = key
    }))
    private val jobs: RecordingJobStore
    private val sync: SessionSyncManager
    private val vm: HistoryViewModel

    init {
        // Both properties are set before the client and components below are built.
        System.setProperty("user.home", home.path)
        System.setProperty("garvozo.api.url", server.baseUrl)
        client = HttpClient(OkHttp) {
            // Unknown fields are ignored and lenient parsing is on, so extra server fields don't
            // break decoding.
            install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true; isLenient = true }) }
            install(HttpTimeout)
            defaultRequest { header("Authorization", "Bearer $token") }
        }
        // getUser and observeUser return the user flow, and getEvents and observeEvents the events
        // flow. Any other AuthService method returns null.
        val auth = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AuthService::class.java)) { _, m, _ ->
            when (m.name) { "getUser", "observeUser" -> user; "getEvents", "observeEvents" -> events; else -> null }
        } as AuthService
        repo = HistoryRepository(client, auth)
        jobs = RecordingJobStore(repo)
        sync = SessionSyncManager(store, repo, auth, settings, scope)
        // The view model shares the repository, store, settings, auth and sync manager built
        // above, so changes made through them show in its state.
        vm = HistoryViewModel(repo, LocalTranscriptionQueue(jobs, settings, scope), WorkspaceApi(client), settings,
            SystemAudioUploadQueue(repo, File(home, "uploads")), store, auth, sync)
    }

    @AfterTest
    fun cleanUp() {
        // The scope is cancelled before the driver closes, so no coroutine is still using the
        // database when it shuts.
        scope.cancel(); driver.close(); server.stop()
        System.clearProperty("garvozo.api.url")
        System.setProperty("user.home", savedHome)
        home.deleteRecursively()
    }

    // The stand-in's account JSON lacks the credit estimates, which only the plan screens read.
    private suspend fun signIn() {
        // Adds an estimates object with docs, summaries, batch and realtime all set to 0 to the
        // account JSON, then decodes it. Setting user is what the view model sees as sign-in.
        val account = client.get("${server.baseUrl}/account/me").body<JsonObject>()
        val estimates = JsonObject(listOf("docs", "summaries", "batch", "realtime").associateWith { JsonPrimitive(0) })
        user.value = Json { ignoreUnknownKeys = true }.decodeFromJsonElement<UserAccountDto>(JsonObject(account + ("estimates" to estimates)))
    }

    private suspend fun localSession(id: String, text: String) {
        // The times agree: 1_000 start and 3_000 end give the 2_000 ms duration, and the single
        // segment spans 0 to 2_000 ms.
        store.createPending(id = id, createdAtMs = 1_000, callEndedAtMs = 3_000, durationMs = 2_000, audioSource = "MIC", language = "en", title = text)
        store.saveTranscriptSegments(id, listOf(TranscriptSegmentDto(0, text, 0, 2_000)), "en")
    }

    private suspend fun serverSession(id: String, text: String) {
        // After the upload the server's localSourceId is cleared, so the session is no longer tied
        // to a local one. The summaries are then reloaded.
        repo.uploadLocalTranscript(id, listOf(HistoryRepository.LocalSegment(0, text, 0, 2_000)), "en", false, "en")
        synchronized(server.state) { server.state.userByEmail(email).sessions.getValue(id).localSourceId = null }
        repo.refreshSummaries()
    }

    /**
     * Polls every 20 ms for up to 10 s. On timeout it still returns the current state, so the
     * assertion fails with the step name and that state.
     */
    private suspend fun until(what: String, check: (HistoryUiState) -> Boolean): HistoryUiState =
        (withTimeoutOrNull(10_000) { while (!check(vm.uiState.value)) delay(20); vm.uiState.value } ?: vm.uiState.value)
            .also { assertTrue(check(it), "$what: $it") }

    /**
     * Any outcome other than Success counts as an empty list of ids.
     */
    private fun HistoryUiState.ids() = (summaries as? Outcome.Success<List<SummaryDto>>)?.data.orEmpty().map { it.id }.toSet()

    @Test
    fun `signed in the list holds local and server sessions, a guest only local ones`() = runBlocking {
        localSession("local1", "notes on the budget")
        signIn()
        serverSession("cloud1", "roadmap talk")
        until("merged list") { it.ids() == setOf("local1", "cloud1") }
        // With the user cleared the list keeps only the local session.
        user.value = null
        until("guest list") { it.ids() == setOf("local1") }
        Unit
    }

    @Test
    fun `search, status, date and feature filters narrow the list and clear together`() = runBlocking {
        localSession("a", "budget review")
        localSession("b", "hiring plan")
        until("both") { it.ids() == setOf("a", "b") }
        // "BUDGET" matches "budget review", so search ignores case. The ERROR status then matches
        // neither session.
        vm.onAction(HistoryEvent.SetSearchQuery("BUDGET"))
        until("search") { it.ids() == setOf("a") }
        vm.onAction(HistoryEvent.SetStatusFilter(setOf(ProcessingState.ERROR)))
        until("status") { it.ids().isEmpty() }
        vm.onAction(HistoryEvent.ClearAllFilters)
        // createdAtMs 1_000 is one second after the epoch, which in UTC is 1 January 1970, so both
        // sessions fall in the range.
        vm.onAction(HistoryEvent.ApplyDateFilter(LocalDate(1970, 1, 1), LocalDate(1970, 1, 1)))
        until("date") { it.ids() == setOf("a", "b") }
        // Neither local session has a summary, so the feature filter leaves nothing.
        vm.onAction(HistoryEvent.SetFeaturesFilter(setOf(ContentFlag.HAS_SUMMARY)))
        until("features") { it.ids().isEmpty() }
        vm.onAction(HistoryEvent.ClearAllFilters)
        until("cleared") { it.ids() == setOf("a", "b") }
        Unit
    }

    @Test
    fun `duration, language, sentiment and mode filters match a summarised server session`() = runBlocking {
        signIn()
        localSession("l2", "loose notes")
        serverSession("c2", "we decided to approve the budget")
        until("listed") { it.ids() == setOf("l2", "c2") }
        vm.onAction(HistoryEvent.GenerateSummary("c2"))
        // Waits until c2 has a sentiment, meaning the summary is done, then takes its row to build
        // the filter values.
        val c2 = until("summarised") { s -> (s.summaries as? Outcome.Success)?.data?.any { it.id == "c2" && it.sentiment != null } == true }
            .let { s -> (s.summaries as Outcome.Success).data.single { it.id == "c2" } }
        // Each case clears all filters, applies one and expects exactly that id set. The language
        // value is padded and upper-cased and the sentiment lower-cased, so both must match after
        // trimming and ignoring case.
        for ((event, ids) in listOf(
            HistoryEvent.SetDurationFilter(SummaryLength.SHORT) to setOf("c2"),
            HistoryEvent.SetDurationFilter(SummaryLength.LONG) to emptySet(),
            HistoryEvent.SetLanguageFilter(" " + c2.tags.first().uppercase()) to setOf("c2"),
            HistoryEvent.SetSentimentFilter(c2.sentiment!!.lowercase()) to setOf("c2"),
            HistoryEvent.SetTranscriptionModeFilter(StorageLocation.CLOUD) to setOf("c2"),
            HistoryEvent.SetTranscriptionModeFilter(StorageLocation.LOCAL) to emptySet(),
        )) {
            vm.onAction(HistoryEvent.ClearAllFilters)
            vm.onAction(event)
            until("$event") { it.ids() == ids }
        }
        Unit
    }

    @Test
    fun `open the detail with its keyword matches, rename a speaker, generate a summary, move back on error, delete with confirm`() = runBlocking {
        signIn()
        serverSession("c1", "we decided to approve the budget")
        // Adding "budget" to the server session's keywords makes the detail report that match.
        synchronized(server.state) { server.state.userByEmail(email).sessions.getValue("c1").keywords += "budget" }
        until("listed") { "c1" in it.ids() }
        vm.onAction(HistoryEvent.OpenDetail("c1"))
        until("detail") { (it.summary as? Outcome.Success)?.data?.id == "c1" }
        until("matches") { s -> (s.keywordMatches as? Outcome.Success)?.data?.map { it.keyword } == listOf("budget") }
        vm.onAction(HistoryEvent.UpdateSpeakerName(0, "Ana"))
        // This is the server's live session object, so later checks see updates without fetching
        // it again.
        val session = synchronized(server.state) { server.state.userByEmail(email).sessions.getValue("c1") }
        withTimeout(5_000) { while (session.speakerNames["0"] != "Ana") delay(20) }

        vm.onAction(HistoryEvent.GenerateSummary("c1"))
        // Waits until generation ends with a snackbar message set, after which the server
        // session's mode must be SUMMARY.
        until("generated") { !it.isGenerating && it.snackbarErrorMessage != null }
        assertEquals("SUMMARY", session.mode)
        until("open detail follows to the summary") { (it.summary as? Outcome.Success)?.data?.summary != null }

        // The active workspace is changed and the target workspace doesn't exist, so the move
        // fails and the row's workspaceId returns to its earlier value.
        settings.setActiveWorkspaceId("elsewhere")
        val before = session.workspaceId
        vm.onAction(HistoryEvent.MoveSession("c1", "no-such-workspace", "Nowhere"))
        until("rolled back") { s -> (s.summaries as? Outcome.Success)?.data?.single { it.id == "c1" }?.workspaceId == before }

        // Removing needs two steps: the click opens the dialog and only the confirm deletes, which
        // the loop then waits to see on the server.
        vm.onAction(HistoryEvent.RemoveItemClicked("c1"))
        assertTrue(vm.uiState.value.isDeleteDialogShowing)
        vm.onAction(HistoryEvent.ConfirmRemoveItem)
        withTimeout(5_000) { while (synchronized(server.state) { "c1" in server.state.userByEmail(email).sessions }) delay(20) }
    }

    @Test
    fun `a session moved to another workspace leaves the list and shows again when that workspace is made active`() = runBlocking {
        signIn()
        serverSession("m1", "move me")
        val api = WorkspaceApi(client)
        // Each call returns a flow whose last value holds the result; the default workspace from
        // the list is made active.
        val team = (api.createWorkspace("Team", null).last() as Outcome.Success).data
        val all = (api.listWorkspaces().last() as Outcome.Success).data
        settings.setWorkspaces(all)
        settings.setActiveWorkspaceId(all.single { it.isDefault }.id)
        until("listed") { "m1" in it.ids() }
        vm.onAction(HistoryEvent.MoveSession("m1", team.id, team.name))
        // Once moved, the session leaves the default workspace's list and appears only after its
        // new workspace is made active.
        until("moved away") { "m1" !in it.ids() }
        settings.setActiveWorkspaceId(team.id)
        until("shown in its workspace") { s -> (s.summaries as? Outcome.Success)?.data?.any { it.id == "m1" && it.workspaceId == team.id } == true }
        assertEquals(team.id, synchronized(server.state) { server.state.userByEmail(email).sessions.getValue("m1").workspaceId })
        Unit
    }

    @Test
    fun `a local session is sent to the account by the sync loop`() = runBlocking {
        signIn()
        localSession("l1", "send me")
        // The sync loop is started first, so the send request is picked up and the pending local
        // row goes away once the server has the session.
        sync.startSyncLoop()
        until("listed") { "l1" in it.ids() }
        vm.onAction(HistoryEvent.SendToAccount("l1", wantSummary = false))
        withTimeout(10_000) { while (synchronized(server.state) { "l1" !in server.state.userByEmail(email).sessions }) delay(20) }
        withTimeout(5_000) { while (store.getPending("l1") != null) delay(20) }
        assertNull(store.getPending("l1"))
    }

    @Test
    fun `a failed local session is queued again for transcription`() = runBlocking {
        localSession("e1", "x")
        // The session is marked as failed, and a 64-byte file named after it is written to the
        // recordings directory so the retry finds audio to queue.
        store.markError("e1", "no audio recorded")
        File(AppDirs.getRecordingsDir(), "session_e1_mic.ogg").apply { parentFile.mkdirs(); writeBytes(ByteArray(64) { 1 }) }
        until("error row") { s -> (s.summaries as? Outcome.Success)?.data?.any { it.id == "e1" && it.status == "ERROR" } == true }
        vm.onAction(HistoryEvent.RetryProcessing("e1"))
        withTimeout(5_000) { while (jobs.jobs.value.none { it.sessionId == "e1" }) delay(20) }
        // Queuing the job also sets a snackbar message taken from resources.
        assertIs<ErrorMessage.Resource>(vm.uiState.value.snackbarErrorMessage)
        Unit
    }
}

/*
 * Wraps a Ktor HttpClient around the summary backend and keeps one cached list of summaries in a
 * StateFlow. The init collector refetches that list each time the session store's user flow emits.
 * refreshSummaries writes the list but keeps an already loaded one when a fetch fails,
 * startPolling repeats that refresh on a timer, and updateStatus edits the cached row after a
 * successful patch. The other methods send one request each and either return a single result or
 * emit one after a Loading or Idle marker. Most map 2xx to success, 401 to an auth error, 402 to a
 * quota error with the server's text, other statuses to that text or a generic message, and thrown
 * errors to a network or generic error.
 */
package ai.garvozo.feature.history.data

import ai.garvozo.PartialRequest
import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.data.InternalErrorResponse
import ai.garvozo.feature.documents.data.DocumentDto
import app.ui.ApiConfig
import app.ui.AuthService
import app.ui.AuthService as SessionStore
import app.ui.ErrorKind
import app.ui.ErrorMessage
import app.ui.NetworkErrorChecker
import app.ui.NetworkErrorChecker as ConnectivityErrors
import app.ui.Outcome
import app.ui.Outcome as ApiResult
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_auth_expired
import garvozo.composeapp.generated.resources.error_generic
import garvozo.composeapp.generated.resources.error_server_unavailable
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.timeout
import io.ktor.client.request.delete
import io.ktor.client.request.forms.ChannelProvider
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.util.cio.readChannel
import io.ktor.utils.io.ByteReadChannel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.flow.withIndex
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable

/**
 * Each instance owns one coroutine scope, one cached list state and at most one polling job at a
 * time. Collectors of state and observeSummaries share that cache, while the per-request flows
 * below are cold and send a fresh request for each collector.
 */
class HistoryRepository(
    private val httpClient: HttpClient,
    private val sessionStore: SessionStore,
) {
    /**
     * SupervisorJob keeps the init collector and the polling loop independent, so a child that
     * fails does not cancel its sibling. Dispatchers.IO is where the polling predicate and every
     * refresh run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Starts as Loading, so collectors see Loading until the first refreshSummaries result
     * arrives. Only refreshSummaries, updateStatus and writers through summaryState change it.
     */
    private val mutableState = MutableStateFlow<ApiResult<List<SummaryDto>>>(ApiResult.Loading)
    /**
     * Read-only view of the same flow, so outside code cannot replace the cached list except
     * through summaryState.
     */
    val state: StateFlow<ApiResult<List<SummaryDto>>> = mutableState.asStateFlow()

    /** The same state, writable for the auth collector that resets it on sign-out. */
    internal val summaryState: MutableStateFlow<ApiResult<List<SummaryDto>>> get() = mutableState

    /**
     * Read once while the instance is built and reused for every URL below, so a base URL that
     * changes later is not picked up by this instance.
     */
    private val baseUrl = ApiConfig.baseUrl()

    /**
     * Runs as soon as the repository is built, so the first list fetch starts without any caller
     * asking for it.
     */
    init {
        // Refetch the summary list at start and whenever the signed-in user changes.
        scope.launch {
            // The user value itself is dropped, so every emission, the first one included, becomes
            // a full refetch. Because collect handles values one at a time, a user change that
            // arrives during a fetch waits until that fetch finishes.
            sessionStore.user.map { SessionEvent.SessionsChanged }.collect { event ->
                when (event) {
                    // fetchHistory suspends the collector until the list request ends, which is
                    // why refetches never overlap within this collector.
                    SessionEvent.SessionsChanged -> fetchHistory()
                    else -> Unit
                }
            }
        }
    }

    /** Changes of the signed-in session that the summary list follows. */
    sealed interface SessionEvent {
        /** Another user (or none) is signed in, so the server holds another list. */
        data object SessionsChanged : SessionEvent
    }

    /**
     * fetchHistory, refresh and refreshHistory all delegate to refreshSummaries, so all three
     * share its rule of keeping the cached list when an error comes back.
     */
    private suspend fun fetchHistory() = refreshSummaries()

    suspend fun refresh() = refreshSummaries()

    suspend fun refreshHistory() = refreshSummaries()

    /** True while the poller runs, so a refresh is already on its way. */
    fun isBusy(): Boolean = isPolling()

    /** The remote list as plain rows: empty until the first fetch succeeds. */
    fun observeSummaries(): Flow<List<SummaryDto>> =
        state.map { (it as? ApiResult.Success)?.data ?: emptyList() }

    /**
     * Fetches the summary, then again each time the list brings a change to its row (a generate
     * or a poll), until the fetched summary holds its text; later fetches skip the Loading step.
     */
    fun observeSummary(id: String): Flow<ApiResult<SummaryDto>> = observeSummaries()
        .map { list -> list.find { it.id == id } }
        .distinctUntilChanged()
        .withIndex()
        .transformWhile { (i, _) ->
            var ready = false
            // Index 0 is the first distinct row value, and only for that value is the Loading step
            // kept. Example: the list first lacks the row (null), so we fetch and emit Loading,
            // then Success with summary null. The row later appears with new data (index 1), so we
            // fetch again and emit only the Success. If that one carries summary text, the flow
            // ends. An error result also leaves ready false, so the flow waits for the next row
            // change.
            fetchSummary(id).filter { i == 0 || it !is ApiResult.Loading }.collect { result ->
                emit(result)
                // Set on every emitted result, so the last result of this fetch, not the Loading
                // marker, decides whether to stop.
                ready = (result as? ApiResult.Success)?.data?.summary != null
            }
            // Returning false from transformWhile completes the flow after this value's results,
            // so later list changes trigger no more fetches.
            !ready
        }

    /** The live context of a session is the partial summaries taken while it was recorded. */
    fun observeLiveContexts(summaryId: String): Flow<Outcome<List<PartialSummaryDto>>> = observeTimeline(summaryId)

    /** Speaker names chosen while recording, saved like a rename afterwards. */
    fun saveSpeakerOverrides(summaryId: String, speakerNames: String): Flow<ApiResult<Unit>> =
        updateSpeakers(summaryId, speakerNames)

    /** Emits Loading, then the documents generated for the session or an error result. */
    fun observeDocuments(summaryId: String): Flow<ApiResult<List<DocumentDto>>> = flow {
        // Collectors receive Loading before any network work, so a UI can show progress while the
        // request is in flight.
        emit(ApiResult.Loading)
        // The result is built inside the try and emitted afterwards, so exceptions thrown by the
        // collector during emit are not turned into an error result here.
        val result = try {
            // The session id goes in as a query parameter, so Ktor URL-encodes it, unlike the ids
            // that the other methods interpolate into the path.
            val response = httpClient.get("$baseUrl/documents") { parameter("sessionId", summaryId) }
            when {
                // A body that does not decode as a list of DocumentDto throws and is handled by
                // the catch below.
                response.status.isSuccess() -> ApiResult.Success(response.body<List<DocumentDto>>())
                // 401 gets a fixed auth-expired message with the Auth kind and ignores any body
                // the server sent.
                response.status == HttpStatusCode.Unauthorized ->
                    ApiResult.Error(ErrorMessage.Resource(Res.string.error_auth_expired), ErrorKind.Auth)
                // errorResult reads the error field of the body, not message. The Quota kind is
                // passed explicitly, and every other non-2xx status uses errorResult's default
                // kind.
                response.status == HttpStatusCode.PaymentRequired -> response.errorResult(ErrorKind.QuotaExceeded)
                else -> response.errorResult()
            }
        } catch (e: Throwable) {
            // NetworkErrorChecker decides which throwables count as lost connectivity. Those
            // become server-unavailable with the Network kind.
            if (NetworkErrorChecker.isConnectionError(e)) {
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                // Any other throwable is printed to stderr and reported only as the generic
                // message, so its details reach the caller only through the log.
                e.printStackTrace()
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
        // Exactly two values reach the collector: Loading, then this one result.
        emit(result)
    }

    // Uploads the system audio capture of a session and turns the server reply into a result.
    suspend fun uploadSystemAudio(
        sessionId: String,
        audioFile: File,
        summaryLanguage: String? = null,
        micTranscript: String? = null
    ): ApiResult<Unit> = try {
        // sessionId is interpolated into the path as is, so the caller must pass an id that is
        // valid inside a URL segment.
        val url = "$baseUrl/capture/$sessionId/audio/system"
        // The request is built in the block, so the URL, headers, body and timeout below all apply
        // to this one POST.
        val response = httpClient.post {
            method = HttpMethod.Post
            url(url)
            // The language header is added only when a language is given, so null leaves the
            // server to choose.
            summaryLanguage?.let { header("X-Summary-Language", it) }
            // If a transcript of the mic is provided, send multipart/form-data with
            // 2 parts; otherwise the raw file is the body.
            if (micTranscript != null) {
                setBody(
                    MultiPartFormDataContent(
                        formData {
                            // ChannelProvider gets the file size up front for the part length and
                            // opens a new read channel on the file each time the part body is
                            // read.
                            append(
                                key = "audio",
                                value = ChannelProvider(audioFile.length()) { audioFile.readChannel() },
                                headers = Headers.build {
                                    append(HttpHeaders.ContentType, ContentType.Application.OctetStream.toString())
                                    // The part's file name is fixed, so the server sees the same
                                    // name whatever the local file is called.
                                    append(HttpHeaders.ContentDisposition, "filename=\"system.ogg\"")
                                }
                            )
                            // The mic transcript string is sent unchanged and only labelled as
                            // JSON; nothing here checks that it is valid JSON.
                            append(
                                key = "micTranscript",
                                value = micTranscript,
                                headers = Headers.build {
                                    append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                                }
                            )
                        }
                    )
                )
            } else {
                // Without a transcript, the file is the whole body, typed as raw octets.
                contentType(ContentType.Application.OctetStream)
                // The file is streamed from disk through a channel rather than loaded into memory.
                setBody(audioFile.readChannel())
            }
            // Long uploads get a ten-minute request limit instead of the client's default, using
            // the companion helper.
            timeout { configureLongTimeouts(this) }
        }
        when {
            // Any 2xx counts as success, and the reply content is not used.
            response.status.isSuccess() -> {
                // The body is read as text and dropped, so the response is consumed before
                // returning. A read failure here lands in the catch as a generic error despite the
                // 2xx status.
                response.body<String>()
                ApiResult.Success(Unit)
            }
            // 401 does not look at the body and returns the fixed auth-expired message.
            response.status == HttpStatusCode.Unauthorized ->
                ApiResult.Error(
                    ErrorMessage.Resource(Res.string.error_auth_expired),
                    ErrorKind.Auth
                )
            // 402 uses the message field of the body when it decodes, tagged with the Quota kind.
            response.status == HttpStatusCode.PaymentRequired -> {
                // runCatching turns an unreadable or non-JSON error body into null, which falls
                // back to the generic message.
                val payload = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                val userMsg = payload?.message?.let(ErrorMessage::Text)
                    ?: ErrorMessage.Resource(Res.string.error_generic)
                ApiResult.Error(userMsg, ErrorKind.QuotaExceeded)
            }
            else -> {
                // Any other non-2xx status, 404 or 500 for example, gets the server's message with
                // the default error kind.
                val payload = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                val userMsg = payload?.message?.let(ErrorMessage::Text)
                    ?: ErrorMessage.Resource(Res.string.error_generic)
                ApiResult.Error(userMsg)
            }
        }
    } catch (t: Throwable) {
        // Connection failures, as classified by the shared checker, map to the Network kind so
        // callers can tell them apart from server errors.
        if (ConnectivityErrors.isConnectionError(t)) {
            ApiResult.Error(
                ErrorMessage.Resource(Res.string.error_server_unavailable),
                ErrorKind.Network
            )
        } else {
            // Any other failure, including a missing file, is printed and reported as the generic
            // error.
            t.printStackTrace()
            ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
        }
    }

    /**
     * The predicate is checked before each wait, so a predicate that is false at once starts no
     * refresh and the job simply completes. With the default 12_000 ms and a predicate that is
     * true three times, refreshes run at about 12 s, 24 s and 36 s plus fetch time, then the loop
     * ends.
     */
    fun startPolling(hasInFlightSummaries: () -> Boolean, intervalMs: Long = 12_000) {
        // Cancelling the earlier job first leaves only one polling loop running for each
        // sequential series of calls.
        syncJob?.cancel()
        // Launched on the IO scope, so the predicate is called off the main thread and must
        // tolerate that.
        syncJob = scope.launch {
            // Refresh periodically for as long as the caller still wants updates.
            while (hasInFlightSummaries()) {
                // The wait comes before the refresh, so the first poll happens one interval after
                // startPolling, not at once.
                delay(intervalMs)
                // Each poll goes through refreshSummaries, so a failed poll keeps an already
                // loaded list on screen.
                refreshSummaries()
            }
        }
    }

    /**
     * This turns false once the loop ends because hasInFlightSummaries returned false, even without
     * stopPolling.
     */
    fun isPolling(): Boolean = syncJob?.isActive == true

    /**
     * Cancels the loop at its next suspension point, usually the delay or the running request, and
     * clears the field so isPolling reports false.
     */
    fun stopPolling() {
        syncJob?.cancel()
        syncJob = null
    }

    /**
     * A success replaces the list. An error replaces it only when no list is loaded yet, for
     * example Loading or an earlier error. Example: cached Success([a, b]) plus a network error
     * leaves [a, b], while Loading plus a 401 becomes Error(Auth). An auth error therefore also
     * leaves a loaded list in place.
     */
    suspend fun refreshSummaries() {
        // Logged to stdout on every refresh, polls included.
        println("HistoryRepo: Refreshing summaries...")
        // fetchSummaries catches its own failures and returns them as Outcome.Error, so this call
        // does not throw for HTTP or network problems.
        val nextState = fetchSummaries()
        // The when covers all three Outcome variants, so a new variant would force a decision
        // here.
        when (nextState) {
            is Outcome.Success -> {
                mutableState.value = nextState
            }
            is Outcome.Error -> {
                // Checks what is cached now, not what was cached when the request started.
                if (mutableState.value is Outcome.Success) {
                    // Keep the cached list visible when a refresh fails.
                    println("HistoryRepo: Refresh failed, keeping cached list. error=${(nextState as? Outcome.Error)?.message}")
                } else {
                    // With nothing cached, the error becomes the state, so collectors of state see
                    // the failure and observeSummaries emits an empty list.
                    mutableState.value = nextState
                }
            }
            is Outcome.Idle -> {}
        }
    }

    /**
     * Fetches the full list with no filter. refreshSummaries is its only caller and decides what
     * ends up in the shared state.
     */
    private suspend fun fetchSummaries(): Outcome<List<SummaryDto>> {
        println("HistoryRepo: Fetching summaries from API")
        return try {
            // Plain GET of the summary collection; the status filter is used only by
            // loadSummaries.
            val response = httpClient.get("$baseUrl/summary")

            // The whole list decodes at once, so one malformed item fails the decode, which the
            // catch turns into the generic error.
            if (response.status.isSuccess()) {
                val list = response.body<List<SummaryDto>>()
                Outcome.Success(list)
            } else if (response.status == HttpStatusCode.Unauthorized) {
                Outcome.Error(
                    ErrorMessage.ResourceMessage(Res.string.error_auth_expired),
                    ErrorKind.Auth,
                )
            } else {
                // Unlike most methods here, this one sets the Server kind explicitly for non-402
                // failures, and the Quota kind for 402.
                val errorBody = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                Outcome.Error(
                    message = errorBody?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic),
                    kind = if (response.status == HttpStatusCode.PaymentRequired) ErrorKind.QuotaExceeded else ErrorKind.Server,
                )
            }
        } catch (e: Throwable) {
            // Connection errors become the Network kind; anything else is printed and reported as
            // the generic message without a kind.
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(
                    message = ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                    kind = ErrorKind.Network,
                )
            } else {
                e.printStackTrace()
                Outcome.Error(
                    message = ErrorMessage.ResourceMessage(Res.string.error_generic),
                )
            }
        }
    }


    /** Emits Loading, then either the summary with the given [id] or an error result. */
    fun fetchSummary(id: String): Flow<ApiResult<SummaryDto>> = flow {
        // Each collection sends its own GET, which observeSummary relies on to refetch for each
        // row change.
        emit(ApiResult.Loading)
        val result = try {
            // The id is interpolated into the path as is.
            val response = httpClient.get("$baseUrl/summary/$id")
            when {
                // A 2xx body must decode as a single SummaryDto, or the catch reports the generic
                // error.
                response.status.isSuccess() -> ApiResult.Success(response.body<SummaryDto>())
                response.status == HttpStatusCode.Unauthorized -> ApiResult.Error(
                    ErrorMessage.Resource(Res.string.error_auth_expired),
                    ErrorKind.Auth,
                )
                // The status selects the kind, and errorResult builds the message from the body.
                response.status == HttpStatusCode.PaymentRequired ->
                    response.errorResult(ErrorKind.QuotaExceeded)
                else -> response.errorResult()
            }
        } catch (e: Throwable) {
            if (NetworkErrorChecker.isConnectionError(e)) {
                ApiResult.Error(
                    ErrorMessage.Resource(Res.string.error_server_unavailable),
                    ErrorKind.Network,
                )
            } else {
                e.printStackTrace()
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
        emit(result)
    }

    // Uses the server's error text when the body parses and carries one, else the generic message.
    private suspend fun HttpResponse.errorResult(kind: ErrorKind? = null): ApiResult.Error {
        // Reads the error field of InternalErrorResponse, not message. A body that fails to decode
        // or has no error text falls back to the generic message.
        val message = runCatching { body<InternalErrorResponse>() }.getOrNull()?.error
            ?.let { serverMsg -> ErrorMessage.Text(serverMsg) }
            ?: ErrorMessage.Resource(Res.string.error_generic)
        // With no kind given, the Error is built with its own default kind, so callers pass a kind
        // only for cases such as Quota.
        return if (kind != null) ApiResult.Error(message, kind) else ApiResult.Error(message)
    }

    /**
     * Emits Idle rather than Loading as its first value, so collectors must treat Idle as the
     * in-progress state here.
     */
    fun observeTranscript(summaryId: String): Flow<Outcome<List<TranscriptSegmentDto>>> = flow {
        emit(Outcome.Idle)

        // Declared on a nullable receiver so that a body that failed to decode (null) and a body
        // without a message both yield the generic message.
        fun InternalErrorResponse?.toMessage() =
            this?.message?.let { ErrorMessage.DynamicMessage(it) }
                ?: ErrorMessage.ResourceMessage(Res.string.error_generic)

        // The result is emitted outside the try so that downstream failures are not caught here.
        val outcome: Outcome<List<TranscriptSegmentDto>> =
            try {
                // request with an explicit GET method behaves like the plain get used elsewhere.
                val response =
                    httpClient.request(
                        urlString = "$baseUrl/summary/$summaryId/transcript",
                    ) {
                        method = HttpMethod.Get
                    }
                when {
                    // Transcript segments decode as a list, and an empty list is still a success.
                    response.status.isSuccess() ->
                        Outcome.Success(
                            response.body<List<TranscriptSegmentDto>>(),
                        )

                    response.status == HttpStatusCode.Unauthorized ->
                        Outcome.Error(
                            ErrorMessage.ResourceMessage(Res.string.error_auth_expired),
                            ErrorKind.Auth,
                        )

                    // 402 reads the body's message for the quota error.
                    response.status == HttpStatusCode.PaymentRequired -> {
                        val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                        Outcome.Error(
                            body.toMessage(),
                            ErrorKind.QuotaExceeded,
                        )
                    }

                    else -> {
                        // Every other non-2xx status uses the same message rule without a kind.
                        val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                        Outcome.Error(body.toMessage())
                    }
                }
            } catch (connection: Throwable) {
                // The caught throwable is classified by the shared checker, whatever the variable
                // name suggests.
                if (NetworkErrorChecker.isConnectionError(connection)) {
                    Outcome.Error(
                        ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                        ErrorKind.Network,
                    )
                } else {
                    // Non-connection failures are printed, which keeps decode errors visible in
                    // the log.
                    connection.printStackTrace()
                    Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
                }
            }
        // Idle, then this one outcome, are the only values the flow emits.
        emit(outcome)
    }

    /**
     * Cold flow, so the DELETE runs only when collected and again for each new collector.
     */
    fun deleteSummary(summaryId: String): Flow<ApiResult<Unit>> = flow {
        // Loading comes first so the caller can disable the delete action while the request runs.
        emit(ApiResult.Loading)
        val result: ApiResult<Unit> = try {
            // The id goes into the path unencoded.
            val response = httpClient.delete("$baseUrl/summary/$summaryId")
            when {
                // Any 2xx, 204 with no body included, is a success because the body is never read.
                response.status.isSuccess() ->
                    ApiResult.Success(Unit)
                response.status == HttpStatusCode.Unauthorized ->
                    ApiResult.Error(ErrorMessage.Resource(Res.string.error_auth_expired), ErrorKind.Auth)
                response.status == HttpStatusCode.PaymentRequired -> {
                    // An unreadable error body falls back to the generic message
                    val envelope = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    // Same value as envelope?.message; a null envelope or a null message both lead
                    // to the generic text.
                    val detail = envelope?.let { envelope.message }
                    ApiResult.Error(
                        detail?.let { ErrorMessage.Text(it) } ?: ErrorMessage.Resource(Res.string.error_generic),
                        ErrorKind.QuotaExceeded
                    )
                }
                else -> {
                    // Non-402 failures reuse the message rule without a kind.
                    val envelope = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val detail = envelope?.let { envelope.message }
                    ApiResult.Error(
                        detail?.let { ErrorMessage.Text(it) } ?: ErrorMessage.Resource(Res.string.error_generic)
                    )
                }
            }
        } catch (e: Throwable) {
            // Connectivity failures go through the alias of the same checker used elsewhere.
            if (ConnectivityErrors.isConnectionError(e)) {
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                e.printStackTrace()
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
        // Loading and this result are the only two emissions.
        emit(result)
    }


    /**
     * Fetches the partial-summary interval in seconds from the server's summary config,
     * falling back to 900 seconds when the key is missing.
     */
    suspend fun fetchPartialSummaryIntervalSeconds(): Outcome<Long> {
        // runCatching wraps the request and the status mapping, and getOrElse below turns any
        // thrown failure into an error outcome.
        val outcome = runCatching {
            // Reads the config as a flat JSON object of numbers.
            val response = httpClient.get("$baseUrl/summary/config")
            when {
                // Decoding as Map<String, Long> means any value in the object that is not an
                // integer fails the whole decode and ends as the generic error.
                response.status.isSuccess() -> Outcome.Success(
                    response.body<Map<String, Long>>(),
                )
                // 401 maps to the Auth kind without reading the body.
                response.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(
                        ErrorMessage.Resource(Res.string.error_auth_expired),
                        ErrorKind.Auth,
                    )
                response.status == HttpStatusCode.PaymentRequired -> {
                    // The receiver form of runCatching calls body on response; a decode failure
                    // gives null and so the generic message.
                    val detail = response.runCatching { body<InternalErrorResponse>() }
                        .getOrNull()?.message
                    Outcome.Error(
                        detail?.let(ErrorMessage::Text) ?: ErrorMessage.Resource(Res.string.error_generic),
                        ErrorKind.QuotaExceeded,
                    )
                }
                else -> {
                    // Any other status keeps the server's message, or the generic one, without a
                    // kind.
                    val detail = response.runCatching { body<InternalErrorResponse>() }
                        .getOrNull()?.message
                    Outcome.Error(
                        detail?.let(ErrorMessage::Text) ?: ErrorMessage.Resource(Res.string.error_generic),
                    )
                }
            }
        }.getOrElse { throwable ->
            if (NetworkErrorChecker.isConnectionError(throwable)) {
                // Exceptions reach this branch only through getOrElse, with the same connectivity
                // check as the other methods.
                Outcome.Error(
                    ErrorMessage.Resource(Res.string.error_server_unavailable),
                    ErrorKind.Network,
                )
            } else {
                // Other failures are printed and reported as generic.
                throwable.printStackTrace()
                Outcome.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
        // Picks the one key from the map; a missing key gives 15 * 60 = 900. Example:
        // {"partialSummaryIntervalSeconds": 300} yields 300, and {} yields 900. An error is
        // rebuilt only to change its type parameter from the map to Long.
        return when (outcome) {
            is Outcome.Success ->
                Outcome.Success(outcome.data["partialSummaryIntervalSeconds"] ?: 15L * 60L)
            is Outcome.Error -> Outcome.Error(outcome.message, outcome.kind)
            // Idle is passed through unchanged.
            Outcome.Idle -> Outcome.Idle
        }
    }

    // Posts a partial summary request and maps the HTTP status or the failure to an Outcome.
    suspend fun fetchPartialSummary(
        sessionId: String,
        locale: String,
        startTimestamp: Long,
        endTimestamp: Long,
        transcript: String
    ): Outcome<PartialSummaryDto> {
        // All five values go into the JSON body, with no checking here of the timestamp order or
        // of an empty transcript.
        val payload = PartialRequest(
            sessionId = sessionId,
            locale = locale,
            startTimestamp = startTimestamp,
            endTimestamp = endTimestamp,
            transcript = transcript
        )
        // A decode failure on the success branch is also caught below and reported as the generic
        // error.
        return try {
            // POST with a JSON body built from PartialRequest.
            val response = httpClient.post("$baseUrl/summary/partial") {
                // Content type is set before the body so the client serializes PartialRequest as
                // JSON.
                contentType(ContentType.Application.Json)
                // setBody with a serializable object relies on the client's content negotiation to
                // encode it.
                setBody(payload)
            }

            when {
                // A 2xx body must decode as PartialSummaryDto.
                response.status.isSuccess() -> {
                    // A decode failure here throws into the catch, which reports the generic
                    // error.
                    val body = response.body<PartialSummaryDto>()
                    Outcome.Success(body)
                }

                // 401 gets the Auth kind without reading the body.
                response.status == HttpStatusCode.Unauthorized -> {
                    Outcome.Error(
                        ErrorMessage.ResourceMessage(Res.string.error_auth_expired),
                        ErrorKind.Auth
                    )
                }

                else -> {
                    // Reads the body only for the message; a body that is not valid JSON gives
                    // null and the generic text.
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val message = body?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    // Only 402 gets a kind (QuotaExceeded); other non-success statuses such as 500
                    // or 404 carry the default Server kind and the message.
                    val errorKind = if (response.status == HttpStatusCode.PaymentRequired) {
                        // 402 is tagged with the Quota kind.
                        ErrorKind.QuotaExceeded
                    } else {
                        // Every other non-2xx status is tagged with the Server kind.
                        ErrorKind.Server
                    }
                    Outcome.Error(message, errorKind)
                }
            }
        } catch (throwable: Throwable) {
            // The same connectivity split as the other methods: Network kind, or a printed generic
            // error.
            if (NetworkErrorChecker.isConnectionError(throwable)) {
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                throwable.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }
    }

    /**
     * Fetches the keyword matches of the summary `summaryId`.
     * Each call returns a cold flow, so every collector sends its own request.
     *
     * Emits `ApiResult.Loading` first, then `ApiResult.Success` with the matches on a 2xx
     * response. Otherwise emits `ApiResult.Error`: auth-expired on 401, the server's message
     * (or a generic one) with the quota kind on 402, the server's message (or a generic one)
     * on any other status, and server-unavailable on connection errors.
     */
    fun findKeywordMatches(
        summaryId: String
    ): Flow<ApiResult<List<KeywordMatchDto>>> = flow {
        // Loading is emitted before the statement is built, so it reaches collectors even if
        // building the URL fails.
        emit(ApiResult.Loading)
        // The result is assigned inside the try and emitted after it, keeping collector exceptions
        // out of the catch.
        val result: ApiResult<List<KeywordMatchDto>> = try {
            // The id is interpolated into the path unencoded.
            val url = "$baseUrl/summary/$summaryId/matches"
            // Builds the GET statement and executes it without a block, then reads the status and
            // body from the returned response.
            val response = httpClient.prepareGet(url).execute()
            when {
                response.status.isSuccess() -> {
                    // The declared type drives the decode; items missing a required field fail it.
                    val matches: List<KeywordMatchDto> = response.body()
                    ApiResult.Success(matches)
                }
                // 401 gets the fixed auth-expired message and the Auth kind.
                response.status == HttpStatusCode.Unauthorized -> ApiResult.Error(
                    message = ErrorMessage.Resource(Res.string.error_auth_expired),
                    kind = ErrorKind.Auth
                )
                // 402 tags the error with the Quota kind.
                response.status == HttpStatusCode.PaymentRequired ->
                    ApiResult.Error(
                        message = try {
                            // try/catch here has the same effect as runCatching elsewhere: a
                            // decode failure gives the generic message.
                            response.body<InternalErrorResponse>().message
                                ?.let(ErrorMessage::Text)
                                ?: ErrorMessage.Resource(Res.string.error_generic)
                        } catch (e: Throwable) {
                            // The caught decode error is dropped, so it does not reach the outer
                            // catch or the log.
                            ErrorMessage.Resource(Res.string.error_generic)
                        },
                        kind = ErrorKind.QuotaExceeded
                    )
                else -> ApiResult.Error(
                    message = try {
                        // The same message rule applies to every other non-2xx status.
                        response.body<InternalErrorResponse>().message
                            ?.let(ErrorMessage::Text)
                            ?: ErrorMessage.Resource(Res.string.error_generic)
                    } catch (e: Throwable) {
                        // A decode failure again falls back to the generic message.
                        ErrorMessage.Resource(Res.string.error_generic)
                    }
                )
            }
        } catch (e: Throwable) {
            // Connection failures become the Network kind; other failures are printed and reported
            // as generic.
            if (ConnectivityErrors.isConnectionError(e)) {
                ApiResult.Error(
                    message = ErrorMessage.Resource(Res.string.error_server_unavailable),
                    kind = ErrorKind.Network
                )
            } else {
                e.printStackTrace()
                ApiResult.Error(message = ErrorMessage.Resource(Res.string.error_generic))
            }
        }
        emit(result)
    }


    /**
     * Emits Idle then one outcome. observeLiveContexts returns this same flow, so both share the
     * request and its error rules.
     */
    fun observeTimeline(summaryId: String): Flow<Outcome<List<PartialSummaryDto>>> = flow {
        // Idle, not Loading, marks the request as pending.
        emit(Outcome.Idle)
        // Built inside the try and emitted afterwards, like the other flows.
        val outcome = try {
            // The id goes into the path unencoded.
            val response = httpClient.get(
                "$baseUrl/summary/$summaryId/timeline",
            )
            when {
                // An empty list is still a success.
                response.status.isSuccess() -> {
                    // One malformed entry fails the whole decode, which ends in the generic error.
                    val dto = response.body<List<PartialSummaryDto>>()
                        Outcome.Success(dto)
                }

                // 401 maps to the Auth kind without reading the body.
                response.status == HttpStatusCode.Unauthorized ->
                    Outcome.Error(
                        ErrorMessage.ResourceMessage(Res.string.error_auth_expired),
                        kind = ErrorKind.Auth,
                    )
                // 402 reads the body's message for the quota error.
                response.status == HttpStatusCode.PaymentRequired -> {
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()

                    // A null message covers both a failed decode and a body without message text.
                    val message = body?.message

                    // Server text becomes a dynamic message; otherwise the generic resource is
                    // used.
                    val text = if (message != null) ErrorMessage.DynamicMessage(message)
                    else ErrorMessage.ResourceMessage(Res.string.error_generic)

                    // The quota error carries whichever text was chosen.
                    Outcome.Error(
                        text,
                        kind = ErrorKind.QuotaExceeded,
                    )
                }

                else -> {
                    // Every other non-2xx status uses the same message rule without a kind.
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()

                    // Null here leads to the generic message below.
                    val message = body?.message

                    // The same fallback as in the 402 branch.
                    val text = if (message != null) ErrorMessage.DynamicMessage(message)
                    else ErrorMessage.ResourceMessage(Res.string.error_generic)

                    // The default kind applies.
                    Outcome.Error(text)
                }
            }
        } catch (t: Throwable) {
            // Connectivity failures become the Network kind.
            if (NetworkErrorChecker.isConnectionError(t)) {
                Outcome.Error(
                    message = ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                    kind = ErrorKind.Network,
                )
            } else {
                // Any other failure is printed and reported as generic.
                t.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }
        // Only this value follows Idle.
        emit(outcome)
    }



    // Sends the speaker update and emits a single result; request and response errors become ApiResult.Error.
    fun updateSpeakers(summaryId: String, speakerNames: String): Flow<ApiResult<Unit>> = flow {
        // The whole try expression is the argument to emit, so the flow emits exactly one value
        // and has no Loading step. Unlike the other flows, an exception thrown by the collector
        // during that emit is not caught here.
        emit(try {
            // PUT replaces the speaker names with a single string. saveSpeakerOverrides sends
            // through this same request.
            val response = httpClient.put(
                "$baseUrl/summary/$summaryId/speakers",
            ) {
                // JSON content type so UpdateSpeakersRequest is serialized as an object.
                contentType(ContentType.Application.Json)
                // Wrapped in an object, so the body is {"speakerNames": "..."} and the string
                // itself is not split or checked.
                setBody(UpdateSpeakersRequest(speakerNames))
            }

            // Local and suspend so the error body is read only when an error branch needs it,
            // never on success.
            suspend fun errorMessage(): ErrorMessage {
                // A failed decode or a missing message both give null here.
                val backendError = runCatching { response.body<InternalErrorResponse>() }.getOrNull()?.message
                return if (backendError != null) {
                    ErrorMessage.DynamicMessage(backendError)
                } else {
                    ErrorMessage.ResourceMessage(Res.string.error_generic)
                }
            }

            when {
                // Any 2xx is a success, and its body is not read.
                response.status.isSuccess() -> ApiResult.Success(Unit)
                // 401 gets the Auth kind without reading the body.
                response.status == HttpStatusCode.Unauthorized -> ApiResult.Error(
                    ErrorMessage.ResourceMessage(Res.string.error_auth_expired),
                    kind = ErrorKind.Auth,
                )
                // 402 adds the Quota kind to the server's message.
                response.status == HttpStatusCode.PaymentRequired -> ApiResult.Error(
                    errorMessage(),
                    kind = ErrorKind.QuotaExceeded,
                )
                else -> ApiResult.Error(errorMessage())
            }
        } catch (e: Throwable) {
            // Connectivity failures become the Network kind.
            if (NetworkErrorChecker.isConnectionError(e)) {
                ApiResult.Error(
                    ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                    kind = ErrorKind.Network,
                )
            } else {
                // Other failures are printed and reported as generic.
                e.printStackTrace()
                ApiResult.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        })
    }

    suspend fun uploadLocalTranscript(
        summaryId: String,
        segments: List<LocalSegment>,
        language: String?,
        wantSummary: Boolean,
        detectedLanguage: String?,
        modelId: String? = null,
        append: Boolean = false,
        startedAtMs: Long? = null,
        endedAtMs: Long? = null,
        speakerNames: Map<String, String>? = null,
        workspaceId: String? = null,
    ): ApiResult<LocalTranscriptResult> {
        // Normalizes the arguments before sending. append false and an empty speaker map both
        // become null, the same as their field defaults, while wantSummary is sent as given.
        // Example: append = false with speakerNames = {} sends null for both fields.
        val request = LocalTranscriptRequest(
            segments = segments,
            language = language,
            wantSummary = wantSummary,
            detectedLanguage = detectedLanguage,
            modelId = modelId,
            append = if (append) true else null,
            startedAtMs = startedAtMs,
            endedAtMs = endedAtMs,
            speakerNames = speakerNames?.takeIf { it.isNotEmpty() },
            workspaceId = workspaceId
        )
        // The request is sent once with no retry, so a failure here is final for this call.
        return try {
            // POST to the local-transcript path of the given summary id.
            val response = httpClient.post("$baseUrl/summary/$summaryId/transcript/local") {
                // JSON content type for the serialized LocalTranscriptRequest.
                contentType(ContentType.Application.Json)
                // The segments list is sent in full in this one body.
                setBody(request)
                // Uses the Long.MAX_VALUE limits, so this request waits for the server for as long
                // as it takes.
                timeout { disableTimeouts(this) }
            }

            when {
                // The result decodes with its defaults, so a reply without fields gives saved 0
                // and summaryId null.
                response.status.isSuccess() ->
                    ApiResult.Success(response.body<LocalTranscriptResult>())
                // 401 gets the Auth kind without reading the body.
                response.status == HttpStatusCode.Unauthorized ->
                    ApiResult.Error(ErrorMessage.Resource(Res.string.error_auth_expired), ErrorKind.Auth)
                // 402 uses the server's message when present.
                response.status == HttpStatusCode.PaymentRequired -> {
                    // A body that fails to decode gives null and the generic message.
                    val errBody = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    val message = errBody?.message?.let { ErrorMessage.Text(it) } ?: ErrorMessage.Resource(Res.string.error_generic)
                    ApiResult.Error(message, ErrorKind.QuotaExceeded)
                }
                else -> {
                    // Other statuses get the server's message without a kind.
                    val errBody = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    // Falls back to the generic text the same way as the 402 branch.
                    val message = errBody?.message?.let { ErrorMessage.Text(it) } ?: ErrorMessage.Resource(Res.string.error_generic)
                    ApiResult.Error(message)
                }
            }
        } catch (t: Throwable) {
            // Connectivity failures become the Network kind.
            if (ConnectivityErrors.isConnectionError(t)) {
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                // Other failures are printed and reported as generic.
                t.printStackTrace()
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
    }


    /**
     * Asks the server to generate the summary for [timelineId] and maps the
     * HTTP response, including error bodies, into an [Outcome].
     */
    suspend fun generateSummary(timelineId: String): Outcome<Unit> {
        return try {
            // POST with a JSON content type but no body.
            val response: HttpResponse = httpClient.post("$baseUrl/summary/$timelineId/generate") {
                contentType(ContentType.Application.Json)
            }
            when {
                // Success only after the body decodes as a map of strings; otherwise the catch
                // reports the generic error.
                response.status.isSuccess() -> {
                    // The response body is read but not used.
                    @Suppress("UNUSED_VARIABLE") val ack = response.body<Map<String, String>>()
                    // The map read above is discarded, and only Unit reaches the caller.
                    Outcome.Success(Unit)
                }
                // 401 maps to the Auth kind.
                response.status == HttpStatusCode.Unauthorized -> {
                    // The fixed auth-expired message is used without reading the body.
                    Outcome.Error(ErrorMessage.Resource(Res.string.error_auth_expired), ErrorKind.Auth)
                }
                response.status == HttpStatusCode.PaymentRequired -> {
                    // 402: show the backend message when present, else error_generic.
                    val dto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    // This method wraps server text in ErrorMessage.Dynamic, where its neighbours
                    // use Text or DynamicMessage.
                    val msg = dto?.message?.let { ErrorMessage.Dynamic(it) } ?: ErrorMessage.Resource(Res.string.error_generic)
                    Outcome.Error(msg, ErrorKind.QuotaExceeded)
                }
                else -> {
                    val dto = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    // Other statuses use the same message rule without a kind.
                    val msg = dto?.message?.let { ErrorMessage.Dynamic(it) } ?: ErrorMessage.Resource(Res.string.error_generic)
                    Outcome.Error(msg)
                }
            }
        } catch (e: Throwable) {
            // Connectivity failures become the Network kind, and other failures are printed and
            // reported as generic.
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(ErrorMessage.Resource(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                e.printStackTrace()
                Outcome.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
    }


    /** Marks a summary as containing no real speech. */
    suspend fun markNoSpeech(summaryId: String): ApiResult<Unit> =
        try {
            // POST with no body, using the summary id in the path.
            val response = httpClient.post("$baseUrl/summary/$summaryId/no-speech") {
                contentType(ContentType.Application.Json)
            }
            when {
                // Success requires the body to decode as a map of strings.
                response.status.isSuccess() -> {
                    // The map is read only for the decode check and then discarded.
                    response.body<Map<String, String>>()
                    ApiResult.Success(Unit)
                }
                // 401 maps to the Auth kind.
                response.status == HttpStatusCode.Unauthorized ->
                    ApiResult.Error(ErrorMessage.Resource(Res.string.error_auth_expired), ErrorKind.Auth)
                // 402 carries the server's message, or the generic one, with the Quota kind.
                response.status == HttpStatusCode.PaymentRequired -> {
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    ApiResult.Error(
                        body?.message?.let(ErrorMessage::Text)
                            ?: ErrorMessage.Resource(Res.string.error_generic),
                        ErrorKind.QuotaExceeded,
                    )
                }
                else -> {
                    // Other statuses keep the same message rule without a kind.
                    val body = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                    ApiResult.Error(
                        body?.message?.let(ErrorMessage::Text)
                            ?: ErrorMessage.Resource(Res.string.error_generic),
                    )
                }
            }
        } catch (e: Throwable) {
            // The same connectivity split as the other methods.
            if (NetworkErrorChecker.isConnectionError(e)) {
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_server_unavailable), ErrorKind.Network)
            } else {
                e.printStackTrace()
                ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }

    // Sends a POST request asking the server to reprocess one summary and turns the reply,
    // or any failure, into an outcome.
    suspend fun retrySummary(summaryId: String): Outcome<Unit> {
        // Typed to keep the reply map until the end, where the map is dropped.
        val rawResult: Outcome<Map<String, String>> = try {
            // POST with no body, using the summary id in the path.
            val response = httpClient.post("$baseUrl/summary/$summaryId/reprocess") {
                contentType(ContentType.Application.Json)
            }

            when {
                response.status.isSuccess() -> {
                    // The body must decode as a map of strings, or the catch reports the generic
                    // error.
                    val data = response.body<Map<String, String>>()
                    Outcome.Success(data)
                }

                // 401 maps to the Auth kind.
                response.status == HttpStatusCode.Unauthorized -> {
                    Outcome.Error(
                        ErrorMessage.ResourceMessage(Res.string.error_auth_expired),
                        ErrorKind.Auth
                    )
                }

                response.status == HttpStatusCode.PaymentRequired -> {
                    // A failed decode is turned into null here, which leads to the generic
                    // message.
                    val error = try {
                        response.body<InternalErrorResponse>()
                    } catch (e: Throwable) {
                        null
                    }
                    val errorMsg = error?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    Outcome.Error(errorMsg, ErrorKind.QuotaExceeded)
                }

                else -> {
                    // Other statuses use the same decode fallback.
                    val error = try {
                        response.body<InternalErrorResponse>()
                    } catch (e: Throwable) {
                        null
                    }
                    // Use server message if available
                    val errorMsg = error?.message?.let { ErrorMessage.DynamicMessage(it) }
                        ?: ErrorMessage.ResourceMessage(Res.string.error_generic)
                    // The default kind applies to these statuses.
                    Outcome.Error(errorMsg)
                }
            }
        } catch (e: Throwable) {
            // Connectivity failures become the Network kind.
            if (NetworkErrorChecker.isConnectionError(e)) {
                Outcome.Error(
                    ErrorMessage.ResourceMessage(Res.string.error_server_unavailable),
                    ErrorKind.Network
                )
            } else {
                // Other failures are printed and reported as generic.
                e.printStackTrace()
                Outcome.Error(ErrorMessage.ResourceMessage(Res.string.error_generic))
            }
        }

        // Only success or failure survives; the map is replaced by Unit, and an error is rebuilt
        // to change its type.
        return when (rawResult) {
            is Outcome.Success -> Outcome.Success(Unit)
            is Outcome.Error -> Outcome.Error(rawResult.message, rawResult.kind)
            is Outcome.Idle -> Outcome.Idle
        }
    }


    // Changes the status of one summary on the server; on success the cached list is updated to match.
    suspend fun updateStatus(summaryId: String, status: String): Outcome<Unit> {
        // The server is asked first, and the cache is touched only afterwards and only on success.
        val result = try {
            // PATCH, so only the status field of the summary is sent.
            val response = httpClient.patch("$baseUrl/summary/$summaryId/status") {
                contentType(ContentType.Application.Json)
                // The status string is sent as given; nothing here checks it against the known
                // statuses.
                setBody(UpdateStatusRequest(status))
            }
            when {
                // Any 2xx is a success, and its body is not read.
                response.status.isSuccess() -> Outcome.Success(Unit)
                // 401 maps to the Auth kind.
                response.status == HttpStatusCode.Unauthorized -> Outcome.Error(
                    ErrorMessage.Resource(Res.string.error_auth_expired),
                    ErrorKind.Auth
                )
                else -> {
                    // Like errorResult, this reads the error field of the body, not message, for
                    // both 402 and the other statuses.
                    val message = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                        ?.error?.let(ErrorMessage::Text) ?: ErrorMessage.Resource(Res.string.error_generic)
                    // The status picks the kind, with the same message either way.
                    if (response.status == HttpStatusCode.PaymentRequired) {
                        Outcome.Error(message, ErrorKind.QuotaExceeded)
                    } else {
                        Outcome.Error(message)
                    }
                }
            }
        } catch (throwable: Throwable) {
            // Connectivity failures become the Network kind.
            if (NetworkErrorChecker.isConnectionError(throwable)) {
                Outcome.Error(
                    ErrorMessage.Resource(Res.string.error_server_unavailable),
                    ErrorKind.Network
                )
            } else {
                // Other failures are printed and reported as generic.
                throwable.printStackTrace()
                Outcome.Error(ErrorMessage.Resource(Res.string.error_generic))
            }
        }
        // Patches the cached list instead of refetching. Example: cached [a(status X), b] with
        // updateStatus("a", "DONE") becomes [a(DONE), b].
        if (result is Outcome.Success) {
            // When the cache holds Loading or an error, nothing is patched and the next refresh
            // brings the new status.
            val state = mutableState.value
            // Only a loaded list is edited.
            if (state is Outcome.Success) {
                // Rows are matched by id. A missing id leaves every row as it was, and the list is
                // still set as a new value.
                mutableState.value = Outcome.Success(state.data.map { if (it.id == summaryId) it.copy(status = status) else it })
            }
        }
        // The caller gets the request's outcome whether or not the cache was patched.
        return result
    }

    /**
     * Returns a merged list and does not touch the shared state.
     */
    suspend fun loadSummaries(): ApiResult<List<SummaryDto>> {
        // Query the server for each in-progress status explicitly.
        val inProgressStatuses = listOf(
            "TRANSCRIBING_LOCAL",
            "DIARIZING_LOCAL",
            "UPLOADING_TRANSCRIPT",
            "RECORDING",
            "PROCESSING",
        )
        // We query per status and merge; a single failed status shouldn't drop the others.
        val results = ArrayList<SummaryDto>()
        // Five sequential GETs, one per status. The result is grouped in this order, and a summary
        // returned under two statuses would appear twice.
        for (status in inProgressStatuses) {
            // Each status request is mapped to a result on its own, so one failure does not stop
            // the loop.
            val result: ApiResult<List<SummaryDto>> = runCatching {
                val response = httpClient.get("${baseUrl}/summary") {
                    // The status goes in as a query parameter, so Ktor encodes it.
                    parameter("status", status)
                }
                when {
                    // Each success decodes as a list of summaries for that status.
                    response.status.isSuccess() -> ApiResult.Success(response.body<List<SummaryDto>>())
                    // 401 is mapped to an error but, like any error here, only skipped by the loop
                    // below.
                    response.status == HttpStatusCode.Unauthorized ->
                        ApiResult.Error(ErrorMessage.Resource(Res.string.error_auth_expired), ErrorKind.Auth)
                    // 402 and the other statuses build messages that the loop also discards.
                    response.status == HttpStatusCode.PaymentRequired -> {
                        // Decoded only for the message, which is then dropped.
                        val error = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                        // Server text, or the generic message when there is none.
                        val message = error?.message?.let { ErrorMessage.Text(it) }
                            ?: ErrorMessage.Resource(Res.string.error_generic)
                        // The Quota kind is set even though this result is only skipped.
                        ApiResult.Error(message, ErrorKind.QuotaExceeded)
                    }
                    else -> {
                        // Other statuses build an error that the loop skips.
                        val error = runCatching { response.body<InternalErrorResponse>() }.getOrNull()
                        // The same message fallback as in the 402 branch.
                        val message = error?.message?.let { ErrorMessage.Text(it) }
                            ?: ErrorMessage.Resource(Res.string.error_generic)
                        // The default kind applies.
                        ApiResult.Error(message)
                    }
                }
            }.getOrElse { e ->
                if (ConnectivityErrors.isConnectionError(e)) {
                    // A connection failure for one status is skipped like any other error.
                    ApiResult.Error(ErrorMessage.Resource(Res.string.error_server_unavailable), ErrorKind.Network)
                } else {
                    // Non-connection failures are still printed before being skipped.
                    e.printStackTrace()
                    // The generic error built here is also discarded by the loop.
                    ApiResult.Error(ErrorMessage.Resource(Res.string.error_generic))
                }
            }
            // Only successes are kept. Example: RECORDING fails with 500 while two other statuses
            // return 2 and 1 rows, giving Success with 3 rows.
            if (result is ApiResult.Success) results.addAll(result.data)
        }
        // Always Success, even when every request failed, in which case the list is empty.
        return ApiResult.Success(results)
    }


    /**
     * Written by startPolling and stopPolling and read by isPolling and isBusy. Because it is
     * public, outside code can also replace or cancel it.
     */
    var syncJob: Job? = null

    /**
     * One segment of a local transcript, serialized under these field names as part of
     * LocalTranscriptRequest.
     */
    @Serializable
    data class LocalSegment(
        val speakerId: Int,
        val text: String,
        val startTimeMs: Long,
        val endTimeMs: Long,
    )

    /**
     * Decoded from the matches endpoint. id, keyword and timestamp have no defaults, so an item
     * that lacks one fails the whole list decode.
     */
    @Serializable
    data class KeywordMatchDto(
        val id: String,
        val keyword: String,
        val timestamp: Long,
        val context: String?,
    )

    /**
     * Helpers that set per-request timeouts for the upload calls.
     */
    companion object {
        /**
         * Opens a read channel on the given [file].
         */
        private fun openReadChannel(file: File): ByteReadChannel = file.readChannel()

        // Ten minutes for the whole request, one minute between socket packets.
        private fun configureLongTimeouts(config: HttpTimeoutConfig) {
            // Both values are milliseconds, as HttpTimeoutConfig expects. The connect timeout is
            // not set here and keeps the client's setting.
            config.requestTimeoutMillis = 600000L
            // The socket limit applies to gaps between packets, so a slow but steady upload can
            // run up to the request limit.
            config.socketTimeoutMillis = 60000L
        }

        // Effectively no timeout for long-running requests.
        private fun disableTimeouts(config: HttpTimeoutConfig) {
            // Long.MAX_VALUE is the value Ktor uses for an infinite timeout, so neither limit ever
            // fires.
            config.requestTimeoutMillis = Long.MAX_VALUE
            // The connect timeout is left as the client configures it.
            config.socketTimeoutMillis = Long.MAX_VALUE
        }
    }

    /**
     * Body of a local transcript upload: the locally captured segments plus
     * optional metadata about the recording.
     */
    @Serializable
    data class LocalTranscriptRequest(
        val segments: List<LocalSegment>,
        val language: String? = null,
        val wantSummary: Boolean? = true,
        val detectedLanguage: String? = null,
        /** Identity of the model that produced the segments. */
        val modelId: String? = null,
        val append: Boolean? = null,
        /** Recording start/end in milliseconds. */
        val startedAtMs: Long? = null,
        val endedAtMs: Long? = null,
        /** Display names of the speakers, keyed by string. */
        val speakerNames: Map<String, String>? = null,
        /** Workspace the transcript belongs to. */
        val workspaceId: String? = null,
    )

    /**
     * Wraps the string so the PUT body is a JSON object with one field, not a bare string.
     */
    @Serializable private data class UpdateSpeakersRequest(val speakerNames: String)
    /**
     * The same wrapping for the PATCH body, which is {"status": "..."}.
     */
    @Serializable private data class UpdateStatusRequest(val status: String)

    /** Result of saving a local transcript: the saved count and the summary id, if any. */
    @Serializable
    data class LocalTranscriptResult(
        val saved: Int = 0,
        val summaryId: String? = null,
    )
}

/*
 * Keeps the app's sign-in state. It turns OAuth loopback or email-code sign-ins into an
 * AuthSession, saves it through OwnSessionManager and publishes AuthState changes on a state flow.
 * A collector started in init reacts to each state. On Authenticated it may open a per-user Koin
 * scope, reloads the profile from /account/me, starts a five-minute reload loop and schedules a
 * token refresh; on NotAuthenticated it wipes the cached account, cancels those jobs and closes
 * the scope. refreshMutex serializes token refreshes and signInMutex serializes account loads, and
 * both work on the volatile session field that getAccessToken reads and renews near expiry.
 */
package app.ui

import ai.garvozo.auth.AuthApiException
import ai.garvozo.auth.AuthUserDto
import ai.garvozo.auth.OAuthLoopbackException
import ai.garvozo.auth.OwnSessionManager
import ai.garvozo.auth.SessionPersistenceException
import ai.garvozo.auth.TokenResponseDto
import ai.garvozo.auth.UserAccountDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import java.net.ConnectException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

/**
 * Authentication repository: sign-in flows, session persistence and refresh,
 * account profile loading and the per-user Koin scope.
 */
class AuthRepositoryImpl(
    private val api: AuthClient = AuthClient(),
    private val sessionManager: OwnSessionManager = OwnSessionManager(),
    private val store: AccountStore = AccountCache(),
    private val httpClient: HttpClient = HttpClient(OkHttp) {
        /**
         * A stalled request fails after 30 s and a connect attempt after 10 s; the request and
         * connect timeout exceptions appear by name in isTransientError, so loadAccount reports
         * them as ErrorKind.Network.
         */
        install(HttpTimeout) {
            requestTimeoutMillis = 30_000
            connectTimeoutMillis = 10_000
            socketTimeoutMillis = 30_000
        }
        // The account carries more fields than UserAccountDto reads.
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
    },
    private val oauthExchange: suspend (String, LoopbackConfig, String) -> OAuthLoopbackResult =
        { provider, pkce, locale ->
            LoopbackAuth.runLoopbackLogin(provider, ApiConfig.baseUrl(), pkce, LoopbackAuth.defaultTimeout, locale) { url ->
                // The sign-in link is kept for the wait fallbacks (copy link, reopen).
                AuthCallbackState.instance.setCode(url)
                // The link is already stored before the browser is asked to open it, so the wait
                // fallbacks have it either way.
                BrowserOpener.openUrl(url)
            }
        },
    private val scope: CoroutineScope = createScope("auth-repo", Dispatchers.IO),
) : AuthService {
    // Every write here reaches the collector started in init, which runs onStateChanged; as a
    // StateFlow it conflates, so a slow collector may see only the latest of several quick writes.
    private val _state = MutableStateFlow<AuthState>(AuthState.Initializing)
    /** Raw auth state events. */
    override val events: Flow<AuthState> = _state.asStateFlow()

    // Loaded account profile: null when signed out or before the first load, and seeded from the
    // account cache in init.
    private val _user = MutableStateFlow<UserAccountDto?>(null)
    override val user: StateFlow<UserAccountDto?> = _user.asStateFlow()

    private val _status = MutableStateFlow<AuthState2>(AuthState2.Idle)

    /** Account load status. */
    override val status: StateFlow<AuthState2> = _status.asStateFlow()

    // Volatile so a write made on one IO thread is seen on another; getToken, currentSession and
    // loadProfile read it with no lock.
    @Volatile
    private var session: AuthSession? = null
    // Held around every refreshTokens call and around the save in persistTokens, so only one
    // refresh runs at a time; kotlinx Mutex is not reentrant, so code holding it must not call
    // getAccessToken.
    private val refreshMutex = Mutex()
    // The pending scheduled refresh or backoff retry; it is cancelled before being replaced.
    private var refreshJob: Job? = null
    // Index into the backoff table: raised on each transient refresh failure and reset to 0
    // whenever an Authenticated state is handled.
    private var transientRetries = 0
    private var keepAliveJob: Job? = null
    // Serializes account loads from clearSession and refreshUser, so two /account/me requests and
    // their status writes do not interleave.
    private val signInMutex = Mutex()

    // Per-user Koin scope, opened when a user signs in and closed on sign-out.
    private val _userScope = MutableStateFlow<Scope?>(null)
    override val userScope: StateFlow<Scope?> = _userScope.asStateFlow()
    // User id the current scope was opened for; reset to null on sign-out, so the next sign-in is
    // compared against no previous user.
    private var lastUserId: String? = null

    // Guards clearSession(): while an account reload is in flight, further calls are ignored.
    private val refreshing = AtomicBoolean(false)

    init {
        // Show the cached account immediately; the stored session is restored in the background.
        store.load()?.let { cached ->
            _user.value = cached
            // A cached profile counts as Ready at once, which also makes later loadAccount
            // failures keep it instead of showing an error.
            _status.value = AuthState2.Ready
        }
        // Restore the encrypted session via OwnSessionManager, else NotAuthenticated.
        scope.launch { restoreSession() }
        // A StateFlow hands a new collector its current value, so even if restoreSession finishes
        // first, the restored state still reaches onStateChanged.
        scope.launch {
            _state.collect { s -> onStateChanged(s) }
        }
    }

    /**
     * Opens a new user scope, closing the previous one if it is still open.
     */
    private fun openUserScope() {
        val prev = _userScope.value
        // Any still-open previous scope is closed first, so this method never leaves two open.
        if (prev != null && !prev.closed) prev.close()
        val koin = GlobalContext.get()
        // The random suffix gives each opened scope its own id.
        val scopeId = "user-session-${UUID.randomUUID()}"
        _userScope.value = koin.createScope(scopeId, TypeQualifier(UserSession::class))
        println("[Auth] Opened UserSession scope id=$scopeId")
    }

    private fun closeUserScope() {
        val s = _userScope.value
        if (s != null && !s.closed) {
            println("[Auth] Closing UserSession scope id=${s.id}")
            // A failing close is swallowed so the field is still cleared below.
            runCatching { s.close() }
        }
        _userScope.value = null
    }

    private suspend fun restoreSession() {
        // Reads storage on the IO dispatcher; null leads to NotAuthenticated, which also clears
        // the cached profile that init showed.
        val saved = withContext(Dispatchers.IO) { sessionManager.loadSession() }
        if (saved != null) {
            session = saved
            _state.value = AuthState.Authenticated(saved, AuthSource.Storage)
        } else {
            _state.value = AuthState.NotAuthenticated
        }
    }

    private fun onStateChanged(newState: AuthState) {
        when (newState) {
            is AuthState.Authenticated -> {
                // A working session ends the backoff series, so the next transient failure starts
                // again at 15 s.
                transientRetries = 0

                // Reopen the user scope only when the signed-in user changes.
                val newId = newState.session.user.id
                // UserChangeDetector decides from whether a scope is open, the last user id and
                // the new one; lastUserId moves only when a scope is reopened.
                if (UserChangeDetector.shouldReopen(_userScope.value?.closed == false, lastUserId, newId)) {
                    lastUserId = newId
                    openUserScope()
                }

                // Starts a background reload of /account/me; since each successful refresh also
                // emits Authenticated, the profile is reloaded after every refresh.
                clearSession()
                // Repeated Authenticated events leave a running loop alone, so its five-minute
                // timer is not restarted.
                if (keepAliveJob?.isActive != true) {
                    startKeepAlive()
                }
                scheduleRefresh(newState.session)
            }
            is AuthState.RefreshFailure -> {
                // Network and server errors during refresh keep the cached session.
                when (newState.cause) {
                    is AuthError.NetworkError ->
                        println("[Auth] RefreshFailure cause=NetworkError — staying offline, keeping cached session.")
                    is AuthError.ServerError ->
                        println("[Auth] RefreshFailure cause=InternalServerError (5xx) — transient, keeping cached session.")
                }
            }
            is AuthState.Initializing -> Unit
            is AuthState.NotAuthenticated -> {
                // Reached from signOut, from a terminal refresh and from restoreSession finding
                // nothing, so each of these clears the profile, cache, jobs and scope.
                _user.value = null
                _status.value = AuthState2.Idle
                store.clear()
                keepAliveJob?.cancel()
                refreshJob?.cancel()
                // Signed out: close the user scope.
                closeUserScope()
                lastUserId = null
            }
        }
    }

    private fun scheduleRefresh(s: AuthSession) {
        refreshJob?.cancel()
        refreshJob = scope.launch {
            // Example: expiresAt 4600 with the clock at 1000 gives a target of 4300, so this waits
            // 3,300,000 ms; a past target gives 0 and refreshes at once.
            val wait = millisUntilRefresh(s.expiresAt)
            if (wait > 0) delay(wait)
            refreshSession()
        }
    }

    /**
     * Refreshes the session; a transient failure schedules a retry with backoff.
     */
    private suspend fun refreshSession() {
        val outcome = refreshMutex.withLock { refreshTokens() }
        // Only Transient retries; after Success, onStateChanged schedules the next refresh, and
        // Terminal or NoSession stop here.
        if (outcome == RefreshOutcome.Transient) {
            // The delay uses the count before incrementing: the first failure waits 15 s, the
            // second 30 s, then 60 s, 120 s, and 300 s for every later one.
            val backoffMs = retryDelayMillis(transientRetries)
            transientRetries++
            refreshJob?.cancel()
            refreshJob = scope.launch {
                delay(backoffMs)
                refreshSession()
            }
        }
    }

    // Result of one refresh attempt; refreshSession and loadAccount use it to choose between
    // retrying, reloading and signing out.
    private enum class RefreshOutcome { Success, Transient, Terminal, NoSession }

    private suspend fun refreshTokens(): RefreshOutcome {
        val current = session ?: return RefreshOutcome.NoSession
        return try {
            val dto = api.refreshToken(current.refreshToken)
            val c = dto.toStoredSession()
            val saved = withContext(Dispatchers.IO) { sessionManager.saveSession(c) }
            // Adopted before the save check, so the next attempt uses the tokens just received
            // rather than the ones just sent.
            session = c
            // If the rotated tokens could not be persisted, keep them in memory and
            // report a transient failure so the refresh is retried.
            if (!saved) {
                println("[Auth] Refresh rotation could not be persisted — adopting successor in memory, retrying.")
                // Reported as a server error, so onStateChanged only logs it; refreshSession's
                // retry then tries again with the in-memory tokens.
                _state.value = AuthState.RefreshFailure(AuthError.ServerError(SessionPersistenceException()))
                return RefreshOutcome.Transient
            }
            _state.value = AuthState.Authenticated(c, AuthSource.Refresh)
            RefreshOutcome.Success
        } catch (e: AuthApiException.InvalidGrant) {
            // Terminal: the server rejected the refresh token, so sign out.
            println("[Auth] Refresh rejected (invalid_grant) — terminal, signing out.")
            session = null
            // NonCancellable lets the stored session be wiped even if the calling coroutine was
            // cancelled; a failing clear is ignored.
            withContext(NonCancellable) { runCatching { sessionManager.clearSession() } }
            _state.value = AuthState.NotAuthenticated
            RefreshOutcome.Terminal
        } catch (e: AuthApiException.ServerError) {
            // Transient — keep session, schedule retry.
            _state.value = AuthState.RefreshFailure(AuthError.ServerError(e))
            RefreshOutcome.Transient
        } catch (e: AuthApiException.Network) {
            // Transient — keep session, schedule retry.
            _state.value = AuthState.RefreshFailure(AuthError.NetworkError(e))
            RefreshOutcome.Transient
        } catch (e: AuthApiException) {
            // Any other API error is treated as transient.
            _state.value = AuthState.RefreshFailure(AuthError.NetworkError(e))
            RefreshOutcome.Transient
        }
    }

    /**
     * Expired or rejected session: clears the account and signs out.
     */
    private suspend fun expireSession() {
        _user.value = null
        // signOut below resets this to Idle.
        _status.value = AuthState2.Error(kind = ErrorKind.Auth)
        store.clear()
        signOut()
    }

    /**
     * Reloads the account every five minutes while the session is active.
     */
    private fun startKeepAlive() {
        // The first reload comes five minutes after start, since onStateChanged has already
        // started one.
        keepAliveJob?.cancel()
        keepAliveJob = scope.launch {
            while (isActive) {
                delay(5 * 60 * 1000L)
                clearSession()
            }
        }
    }

    /**
     * Reloads the account in the background (with a refresh on 401), serialized
     * against other account loads via [signInMutex]. Ignored while a reload is
     * already running.
     */
    override fun clearSession() {
        // Only the caller that flips the flag from false to true starts a load; others return at
        // once and are dropped, not queued.
        if (!refreshing.compareAndSet(false, true)) return
        scope.launch {
            try {
                signInMutex.withLock { loadAccount() }
            } finally {
                // Reset in finally so a failed or cancelled load does not block every later
                // reload.
                refreshing.set(false)
            }
        }
    }

    // force allows one refresh-and-retry on 401; the retry passes false, so a second 401 signs out
    // instead of looping.
    private suspend fun loadAccount(force: Boolean = true) {
        // Keep an already loaded profile: errors are only reported when nothing was loaded yet.
        val preserveExisting = _user.value != null
        if (!preserveExisting) {
            _status.value = AuthState2.Idle
        }
        // runCatching is inline, so the returns inside leave loadAccount itself; exceptions from
        // the request or body parsing go to onFailure.
        runCatching {
            val token = getAccessToken()
            if (token == null) {
                if (!preserveExisting) {
                    _status.value = AuthState2.Error(kind = ErrorKind.Auth)
                }
                return
            }
            val response = httpClient.get("${CaptureUrls.wsBase}/account/me") {
                header("Authorization", "Bearer $token")
            }
            val status = response.status
            if (status == HttpStatusCode.Unauthorized) {
                if (force) {
                    // Transient or NoSession leave the status as it is.
                    val outcome = refreshMutex.withLock { refreshTokens() }
                    when (outcome) {
                        RefreshOutcome.Success -> loadAccount(force = false)
                        RefreshOutcome.Terminal -> expireSession()
                        else -> Unit
                    }
                } else {
                    expireSession()
                }
                return
            }
            if (status.value !in 200..299) {
                if (!preserveExisting) {
                    _status.value = AuthState2.Error(kind = ErrorKind.Server)
                }
                return
            }
            val account = response.body<UserAccountDto>()
            _user.value = account
            _status.value = AuthState2.Ready
            // Cached so init can show it on the next start.
            store.save(account)
        }.onFailure { e ->
            if (preserveExisting) return
            val kind =
                if (isTransientError(e)) {
                    ErrorKind.Network
                } else {
                    ErrorKind.Server
                }
            _status.value = AuthState2.Error(kind = kind)
        }
    }

    /** Whether the failure, or any of its causes, looks like a connectivity problem. */
    private fun isTransientError(e: Throwable): Boolean {
        // Compared by simple class name, whatever the package. Example: a wrapper whose cause is a
        // ConnectException counts through the cause recursion; a chain with none of these names
        // ends at a null cause and gives false.
        val name = e::class.simpleName.orEmpty()
        return when (e) {
            is ConnectException -> true
            else -> when (name) {
                "ConnectTimeoutException",
                "UnresolvedAddressException",
                "HttpRequestTimeoutException",
                ->
                    true
                else -> e.cause?.let(::isTransientError) ?: false
            }
        }
    }

    override suspend fun signInWithGoogle() {
        signInWithProvider("google")
    }

    override suspend fun signInWithApple() {
        signInWithProvider("apple")
    }

    override suspend fun signInWithMicrosoft() {
        signInWithProvider("microsoft")
    }

    /**
     * Re-fetches the account profile from `/account/me`.
     */
    override suspend fun refreshUser() {
        signInMutex.withLock { loadAccount() }
    }

    /**
     * Sign in with a provider via the PKCE loopback flow.
     */
    private suspend fun signInWithProvider(provider: String) {
        recordBreadcrumb("auth", "signIn ($provider)")
        // A fresh PKCE pair per attempt; its verifier must go with the code from this same
        // exchange.
        val pkce = LoopbackAuth.newPkce()
        // Any Portuguese default language maps to pt-BR; every other language gets en.
        val locale = if (Locale.getDefault().language == "pt") "pt-BR" else "en"
        val result = oauthExchange(provider, pkce, locale)
        recordBreadcrumb("auth", "oauth: exchanging authorization code")
        val tokens = try {
            api.exchangeCode(result.code, pkce.verifier, result.redirect)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw OAuthLoopbackException(phase = AuthStep.EXCHANGE_CODE, cause = e)
        }
        // Saves the session and emits Authenticated, which starts the profile load and the refresh
        // schedule.
        persistTokens(tokens)
    }

    /**
     * Requests a one-time code for an email address.
     */
    override suspend fun sendEmailOtp(email: String, createUser: Boolean) {
        recordBreadcrumb("auth", "otp requested")
        val normalizedEmail = email.trim().lowercase()
        val locale = if (Locale.getDefault().language == "pt") "pt-BR" else "en"
        api.requestOtp(normalizedEmail, locale)
    }

    /**
     * Exchanges `(email, code)` for tokens and persists the session.
     */
    override suspend fun verifyEmailOtp(email: String, code: String) {
        recordBreadcrumb("auth", "otp verified")
        val normalizedEmail = email.trim().lowercase()
        // Same normalization as sendEmailOtp, so the address matches the one the code was sent to.
        val tokens = api.verifyOtp(normalizedEmail, code.trim())
        persistTokens(tokens)
    }

    private suspend fun persistTokens(dto: TokenResponseDto) {
        val stored = dto.toStoredSession()
        refreshMutex.withLock {
            val saved =
                withContext(Dispatchers.IO) {
                    sessionManager.saveSession(stored)
                }
            if (!saved) {
                // A failed save throws before session or state change, so no partial sign-in
                // remains.
                throw SessionPersistenceException()
            }
            session = stored
        }
        _state.value = AuthState.Authenticated(stored, AuthSource.SignIn)
    }

    override suspend fun signOut() {
        recordBreadcrumb("auth", "signOut")
        // Runs on NonCancellable so the local wipe always completes.
        withContext(NonCancellable) {
            // Local profile data goes first, so the UI shows signed out even while the revoke
            // waits.
            store.clear()
            _user.value = null
            _status.value = AuthState2.Idle
            // Captured before session is nulled so the revoke gets these tokens.
            val s = session
            // Best-effort remote revoke, capped at 3 seconds so it can't block sign-out.
            withTimeoutOrNull(3.seconds) {
                if (s != null) {
                    runCatching { api.logout(s.accessToken, s.refreshToken) }
                }
            }
            session = null
            runCatching { sessionManager.clearSession() }
            _state.value = AuthState.NotAuthenticated
        }
    }

    /**
     * Returns a current (refreshed when near expiry) access token, or null when
     * signed out or expired.
     */
    override suspend fun getAccessToken(): String? {
        val s = session ?: return null
        // Double-checked: fresh tokens skip the lock, and the recheck inside skips a second
        // refresh if another caller renewed while this one waited.
        if (isNearExpiry(s)) {
            refreshMutex.withLock {
                val current = session
                if (current != null && isNearExpiry(current)) {
                    refreshTokens()
                }
            }
        }
        // Re-read after a possible refresh. Example: expiresAt 4600, clock 4400, refresh fails
        // transiently; the old token is still returned until 4600, null after.
        val head = session ?: return null
        return if (isExpired(head)) null else head.accessToken
    }

    // No expiry check or refresh, unlike getAccessToken.
    override fun getToken(): String? = session?.accessToken

    override fun currentSession(): AuthSession? = session

    // The profile stored in the session at sign-in or refresh, not the /account/me data.
    override suspend fun loadProfile(): UserProfile? = session?.user

    // Fetches `/account/me` with the current access token; null when signed out or on any error.
    override suspend fun fetchAccount(): UserAccountDto? = runCatching {
        // Same request as loadAccount but with no 401 refresh and no status writes; any exception
        // gives null.
        val token = getAccessToken() ?: return@runCatching null
        val response = httpClient.get("${CaptureUrls.wsBase}/account/me") {
            header("Authorization", "Bearer $token")
        }
        response.body<UserAccountDto>()
    }.getOrNull()

    private fun TokenResponseDto.toStoredSession(): AuthSession {
        // expiresAt is absolute Unix seconds: expiresIn 3600 at second 1000 gives 4600.
        val nowSec = System.currentTimeMillis() / 1000
        return AuthSession(
            accessToken = accessToken,
            refreshToken = refreshToken,
            expiresAt = nowSec + expiresIn,
            user = user.toUserProfile(),
        )
    }

    private fun AuthUserDto.toUserProfile(): UserProfile =
        UserProfile(
            id = id,
            email = email,
            displayName = displayName,
            provider = provider,
            hasVaultKeys = hasVaultKeys,
            authMethods = authMethods,
            tenant = tenant,
        )

    // With the 300 s skew, a session expiring at 4600 counts as near expiry from second 4300.
    private fun isNearExpiry(session: AuthSession): Boolean =
        (System.currentTimeMillis() / 1000) + EXPIRY_SKEW_SECONDS >= session.expiresAt

    private fun isExpired(session: AuthSession): Boolean = System.currentTimeMillis() / 1000 >= session.expiresAt

    private fun millisUntilRefresh(expiresAt: Long): Long {
        val targetSec = expiresAt - REFRESH_BEFORE_EXPIRY_SECONDS
        val waitSec = targetSec - (System.currentTimeMillis() / 1000)
        // Clamped so a past target gives 0, not a negative delay.
        return (waitSec * 1000).coerceAtLeast(0)
    }

    /** Retry backoff: 15s, 30s, 60s, 120s, then 300s. */
    private fun retryDelayMillis(attempt: Int): Long {
        val delays = longArrayOf(15L, 30L, 60L, 120L, 300L)
        // Attempts past the end stay on the last entry: attempt 7 uses index 4, 300,000 ms; a
        // negative attempt gets 15 s.
        return delays[attempt.coerceIn(0, delays.size - 1)] * 1000
    }

    companion object {
        /**
         * Equal to EXPIRY_SKEW_SECONDS, so the timed refresh and getAccessToken's on-demand
         * refresh start at the same point.
         */
        const val REFRESH_BEFORE_EXPIRY_SECONDS: Long = 5 * 60
        private const val EXPIRY_SKEW_SECONDS: Long = 300
    }
}

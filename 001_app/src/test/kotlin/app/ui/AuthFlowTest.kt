/*
 * Runs sign-in flows end to end against a local HTTP test server. Each test builds a fresh
 * AuthRepositoryImpl through repo and waits on its events and user flows with ten-second limits.
 * The flows covered are code sign-in through AuthViewModel, restoring a stored session, refreshing
 * after the server rejects tokens, sign-out clearing storage and the settings cache, and the OAuth
 * loopback exchange with its state check. setUp points the API URL property at the server and
 * user.home at a new temporary directory, and starts an empty Koin context. tearDown undoes all of
 * that.
 */
package app.ui

import ai.garvozo.auth.OAuthLoopbackException
import ai.garvozo.auth.OAuthCallbackException
import ai.garvozo.auth.OwnSessionManager
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.auth_error_invalid_email
import garvozo.composeapp.generated.resources.auth_error_otp_invalid
import garvozo.composeapp.generated.resources.auth_error_otp_too_short
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.bearerAuth
import io.ktor.serialization.kotlinx.json.json
import java.net.URI
import java.net.URLDecoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class AuthFlowTest {
    private lateinit var server: stubs.server.StubServer
    /**
     * Keeps each property's prior value, null when it was unset, so tearDown can either restore it
     * or clear it.
     */
    private val saved = listOf("garvozo.api.url", "user.home").associateWith { System.getProperty(it) }
    /**
     * The SupervisorJob keeps one failing child from cancelling the others; the view model and the
     * launched restoreSession run here until tearDown cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val email = "ana@example.com"

    @BeforeTest
    fun setUp() {
        // Port 0 lets the server pick any free port, so the URL is read back from the server
        // rather than fixed.
        server = stubs.server.start(0)
        System.setProperty("garvozo.api.url", server.baseUrl)
        // Any code that reads user.home now writes into a directory no other test shares, so each
        // test starts with no stored session.
        System.setProperty("user.home", Files.createTempDirectory("auth-home").toString())
        startKoin { }
    }

    @AfterTest
    fun tearDown() {
        // The launched coroutines are cancelled before the server they call is stopped.
        scope.cancel()
        stopKoin()
        server.stop()
        saved.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
    }

    /**
     * Without a lambda the repository keeps its own default exchange; with one, the test drives
     * the browser step itself.
     */
    private fun repo(oauth: (suspend (String, LoopbackConfig, String) -> OAuthLoopbackResult)? = null) =
        if (oauth == null) AuthRepositoryImpl(AuthClient(), OwnSessionManager(), AccountCache())
        else AuthRepositoryImpl(AuthClient(), OwnSessionManager(), AccountCache(), oauthExchange = oauth)

    /**
     * Resolves to the first event the predicate accepts, or fails with a timeout after ten
     * seconds.
     */
    private suspend fun AuthRepositoryImpl.awaitState(test: (AuthState) -> Boolean) =
        withTimeout(10.seconds) { events.first(test) }

    /**
     * The `!!` can't throw, because first only returns once the value is non-null.
     */
    private suspend fun AuthRepositoryImpl.awaitUser() = withTimeout(10.seconds) { user.first { it != null }!! }

    /** Signs in through the view model as the screen does, reading the code from the stand-in. */
    private fun signInWithOtp(auth: AuthRepositoryImpl) = runBlocking {
        // Each invalid input is tried before the valid one, so every validation branch is
        // exercised on the way to sign-in.
        val vm = AuthViewModel(auth, scope)
        vm.handleAction(AuthAction.EmailChanged("not-an-email"))
        vm.handleAction(AuthAction.SendOtp)
        // This is read with no wait, so the email check must set the error before any request is
        // made.
        assertEquals(Res.string.auth_error_invalid_email, vm.state.value.errorRes)

        vm.handleAction(AuthAction.EmailChanged(email))
        vm.handleAction(AuthAction.SendOtp)
        val waiting = withTimeout(10.seconds) { vm.state.first { it.otp.isWaiting } }
        // The countdown starts at 60 as soon as the code is sent.
        assertEquals(60, waiting.otp.resendCountdown)

        vm.handleAction(AuthAction.OtpCodeChanged("123"))
        vm.handleAction(AuthAction.VerifyOtp)
        // Three digits fail locally as too short, again without waiting.
        assertEquals(Res.string.auth_error_otp_too_short, vm.state.value.otp.errorRes)

        // The server remembers the last code it issued for this address.
        val code = assertNotNull(server.lastOtp(email))
        // Picks a six-digit code sure to differ from the real one: 111111 when the real one is
        // 000000, otherwise 000000. The server therefore answers with its invalid-code error.
        vm.handleAction(AuthAction.OtpCodeChanged(if (code == "000000") "111111" else "000000"))
        vm.handleAction(AuthAction.VerifyOtp)
        withTimeout(10.seconds) { vm.state.first { it.otp.errorRes == Res.string.auth_error_otp_invalid } }

        vm.handleAction(AuthAction.OtpCodeChanged(code))
        vm.handleAction(AuthAction.VerifyOtp)
        // The first effect becomes the helper's result, which callers check is LoggedIn.
        withTimeout(10.seconds) { vm.effects.first() }
    }

    @Test
    fun otpSignInStoresTheSessionAndARestartRestoresIt() = runBlocking {
        val auth = repo()
        // The temporary home holds no session yet, so startup settles on NotAuthenticated.
        auth.awaitState { it is AuthState.NotAuthenticated }
        assertIs<AuthEffect.LoggedIn>(signInWithOtp(auth))
        auth.awaitUser()
        assertEquals(email, auth.currentSession()?.user?.email)
        // A separate session manager reading the same storage shows the session was written out,
        // not only held in memory.
        assertEquals(email, OwnSessionManager().loadSession()?.user?.email)

        // A second repository stands for a restart; it must come up Authenticated with the session
        // read from storage.
        val restarted = repo()
        val restored = restarted.awaitState { it is AuthState.Authenticated } as AuthState.Authenticated
        assertEquals(AuthSource.Storage, restored.source)
        restarted.awaitUser()
        assertEquals(auth.getToken(), restarted.getToken())
    }

    @Test
    fun aRejectedAccessTokenIsRefreshedAndTheAccountReloaded() = runBlocking {
        val auth = repo()
        auth.awaitState { it is AuthState.NotAuthenticated }
        signInWithOtp(auth)
        auth.awaitUser()
        val before = auth.getToken()
        // Once the server rejects the current access token, refreshUser has to obtain a new one
        // and reload the account.
        server.expireAccessTokens(email)
        auth.refreshUser()
        assertNotEquals(before, auth.getToken())
        assertNotNull(auth.user.value)
        // The new token is persisted too, not only kept in the repository.
        assertEquals(auth.getToken(), OwnSessionManager().loadSession()?.accessToken)
    }

    @Test
    fun signOutClearsTheStoredSession() = runBlocking<Unit> {
        val auth = repo()
        auth.awaitState { it is AuthState.NotAuthenticated }
        signInWithOtp(auth)
        auth.awaitUser()
        auth.signOut()
        assertNull(auth.getToken())
        assertNull(auth.user.value)
        assertNull(OwnSessionManager().loadSession())
        // A repository started after sign-out finds nothing stored and settles on
        // NotAuthenticated.
        assertIs<AuthState.NotAuthenticated>(repo().awaitState { it !is AuthState.Initializing })
    }

    @Test
    fun aGuestStartKeepsTheSettingsCacheAndASignOutClearsIt() = runBlocking<Unit> {
        // The guest flag is set before any sign-in, so the test can see it survive sign-in and be
        // cleared by sign-out.
        val settings = SettingsStore(EncryptedKeyVault(LocalFileKeyStore()))
        settings.setGuestFirstOpenTracked(true)
        val auth = repo()
        // Each request reads the token when it is sent, so telemetry is authorized as soon as the
        // sign-in completes.
        val client = io.ktor.client.HttpClient {
            install(ContentNegotiation) { json() }
            defaultRequest { auth.getToken()?.let { bearerAuth(it) } }
        }
        // Launched in the test scope, restoreSession keeps running until tearDown cancels the
        // scope.
        scope.launch { auth.restoreSession(TelemetryClient(client, settings), settings) }
        auth.awaitState { it is AuthState.NotAuthenticated }
        signInWithOtp(auth)
        // A person signs out long after the auth collector has seen the sign-in: it has once it
        // registered this device.
        withTimeout(10.seconds) {
            // Polls every 50 ms, holding the server state lock, until a device telemetry entry
            // exists for the user.
            while (synchronized(server.state) { server.state.userByEmail(email).telemetry.none { it["kind"] == "device" } }) delay(50)
        }
        assertTrue(settings.guestFirstOpenTracked.first())
        auth.signOut()
        withTimeout(10.seconds) { settings.guestFirstOpenTracked.first { !it } }
    }

    /** Plays the browser: fetches the URL without waiting for the answer, following redirects. */
    private fun browse(url: String) {
        // sendAsync is not awaited, so the loopback listener keeps running while the request
        // follows redirects; the body is discarded.
        HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
            .sendAsync(HttpRequest.newBuilder(URI(url)).build(), HttpResponse.BodyHandlers.discarding())
    }

    private fun redirectOf(authUrl: String) = URLDecoder.decode(
        authUrl.substringAfter("redirect=").substringBefore('&'), Charsets.UTF_8,
    )

    @Test
    fun oauthLoopbackSignsInWithTheMatchingStateAndRefusesAnother() = runBlocking {
        // Runs the real loopback login against the server with a ten-second limit, passing each
        // authorization URL to browse.
        val auth = repo { provider, pkce, locale ->
            LoopbackAuth.runLoopbackLogin(provider, server.baseUrl, pkce, 10.seconds, locale) { browse(it) }
        }
        auth.awaitState { it is AuthState.NotAuthenticated }
        auth.signInWithGoogle()
        assertEquals("google", auth.currentSession()?.user?.provider)
        assertEquals("google", OwnSessionManager().loadSession()?.user?.provider)

        // The browser goes straight to the redirect with a state that doesn't match the one sent,
        // so the login must fail while awaiting the callback.
        val failure = assertFailsWith<OAuthLoopbackException> {
            LoopbackAuth.runLoopbackLogin("google", server.baseUrl, LoopbackAuth.newPkce(), 10.seconds, null) { url ->
                browse("${redirectOf(url)}?code=abc&state=forged")
            }
        }
        assertEquals(AuthStep.AWAIT_CALLBACK, failure.phase)
        assertTrue(failure.cause is OAuthCallbackException)
    }
}

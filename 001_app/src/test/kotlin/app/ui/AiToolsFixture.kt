/*
 * Builds an isolated environment for AI-tool view models: a stub server with one signed-in
 * account, a user flow mirroring that account, and a Koin container wiring a real HTTP client,
 * repositories, clients and view models against it. Tests take view models from koin, change the
 * plan with setPlan, and wait for a StateFlow to reach a condition with awaitState.
 */
package app.ui

import ai.garvozo.auth.UserAccountDto
import ai.garvozo.feature.history.data.HistoryRepository
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.serialization.kotlinx.json.json
import java.lang.reflect.Proxy
import java.nio.file.Files
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import stubs.server.StubServer

/**
 * The stand-in server, a signed-in account on it, and a Koin container with the registrations of
 * AppModule for documents, chat, keywords, workspaces and languages (its HTTP client setup, a
 * settings store in a temporary home).
 */
class AiToolsFixture(plan: String = "FREE") : AutoCloseable {
    val server: StubServer = stubs.server.start(0)
    val email = "tools@example.com"
    private val token = synchronized(server.state) { server.state.issue(email, "email").first.value }
    private val appJson = Json { ignoreUnknownKeys = true; isLenient = true }
    val user = MutableStateFlow<UserAccountDto?>(null)

    /**
     * Kotlin runs initializers in declaration order, so this block runs after server, appJson and
     * user exist and before auth, key and koin are built. Moving it above those fields would hand
     * setPlan uninitialized values.
     */
    init {
        System.setProperty("garvozo.api.url", server.baseUrl)
        System.setProperty("user.home", Files.createTempDirectory("i10-home").toString())
        setPlan(plan)
    }

    /** Puts the account on [plan] and publishes it the way AuthService does after a refresh. */
    fun setPlan(plan: String) {
        server.setPlan(email, plan)
        val account = synchronized(server.state) { stubs.server.accountJson(server.state.userByEmail(email)) }
        user.value = appJson.decodeFromString<UserAccountDto>(stubs.server.js(account).toString())
    }

    internal val stubUser get() = server.state.userByEmail(email)

    /**
     * getToken returns the fixed token, and the three user-reading methods all return the same
     * flow, so a setPlan change is seen wherever the account is observed. Every other method
     * returns null.
     */
    private val auth = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AuthService::class.java)) { _, m, _ ->
        when (m.name) {
            "getToken" -> token
            "getUser", "observeUser", "getAccount" -> user as StateFlow<UserAccountDto?>
            else -> null
        }
    } as AuthService

    private val key = object : TextChannel {
        var value: String? = null
        override fun send(message: String) { value = message }
        override fun poll(): String? = value
    }

    /**
     * koinApplication builds a standalone container without starting the global Koin context, so
     * successive fixtures do not share registrations.
     */
    val koin: Koin = koinApplication {
        modules(module {
            single { auth }
            single { SettingsStore(EncryptedKeyVault(key)) }
            single {
                HttpClient(OkHttp) {
                    install(ContentNegotiation) { json(appJson) }
                    install(HttpTimeout)
                    // The token is looked up through this container's AuthService each time a
                    // request is built.
                    defaultRequest { header("Authorization", "Bearer ${get<AuthService>().getToken()}") }
                }
            }
            single<KeywordRepository> { KeywordRemoteDataSource(get()) }
            single { HistoryRepository(get(), get()) }
            single { WorkspaceApi(get()) }
            single { DocumentClient(get()) }
            single { ChatClient(get()) }
            single { LanguageRepository(get()) }
            // Repositories and clients are singles per container, while view models are factories,
            // so each get returns a fresh view model sharing the same repositories.
            factory { KeywordListViewModel(get()) }
            factory { HistoryViewModel2(get(), get(), get(), get()) }
            factory { DocumentsViewModel(get()) }
            factory { ChatViewModel(get()) }
            single { RecordingJobStore(get()) }
            factory { SummarySettingsViewModel(get(), get(), get()) }
        })
    }.koin

    override fun close() {
        server.stop()
        System.clearProperty("garvozo.api.url")
    }
}

/** Waits (up to 10 s) until [flow]'s value passes [test], and returns it. */
fun <T> awaitState(flow: StateFlow<T>, test: (T) -> Boolean): T =
    runBlocking { withTimeout(10_000) { flow.first(test) } }

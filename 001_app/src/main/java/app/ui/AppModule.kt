/*
 * Builds the Koin dependency graph for the app as one module. It holds singletons for storage,
 * networking, repositories and clients, a UserSession scope for view models tied to a session, and
 * factories that give each caller a fresh view model. Most bindings delegate to a private provide
 * function that pulls its constructor arguments from the same scope with get(), which Koin
 * resolves by the parameter's type. The shared HttpClient gets timeouts, lenient JSON and default
 * headers, and it reads the auth token from AuthService through a Lazy, so building the client
 * never resolves AuthService.
 */
package app.ui

import ai.garvozo.auth.OwnSessionManager
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module
import java.util.Locale

/**
 * Koin resolves a definition only when it is first requested, not in declaration order, so a
 * provider may ask for a type that is declared further down; each single is built once and then
 * shared.
 */
private val module = module {
    // `it` is the ParametersHolder passed to get; every provide function here ignores it.
    single { provideEncryptedKeyVault(this, it) }
    single { provideSettingsStore(this, it) }
    single { provideHttpClient(this, it) }
    single { provideKeywordRepository(this, it) }
    single { provideHistoryRepository(this, it) }
    single { provideWorkspaceApi(this, it) }
    single { provideDocumentClient(this, it) }
    single { provideChatClient(this, it) }
    single { provideBillingApi(this, it) }
    single { providePlanCatalogClient(this, it) }
    single { provideLanguageRepository(this, it) }

    // ============== SCOPED ==============
    scope<UserSession> {
        // These instances are resolvable only inside a scope created for UserSession and live as
        // long as that scope instance; a new scope builds new ones.
        scoped { provideKeywordListViewModel(this, it) }
        scoped { provideHistoryViewModel2(this, it) }
        scoped { provideHistoryViewModel(this, it) }
        scoped { provideRecordingViewModel(this, it) }
    }

    // A factory builds a new instance on every get, so two screens never share a
    // DocumentsViewModel; the lone get() resolves its constructor argument by type.
    factory<DocumentsViewModel> { DocumentsViewModel(get()) }
    factory<ChatViewModel> { ChatViewModel(get()) }
    // Unlike the factories around it, this view model is a single, so one instance and its state
    // are shared app-wide.
    single { provideSummarySettingsViewModel(this, it) }
    single { provideModelViewModel(this, it) }
    factory { provideAcquisitionSourceViewModel(this, it) }
    factory { provideAuthViewModel(this, it) }
    factory { providePlanViewModel(this, it) }
    single { provideSessionRepository(this, it) }
    single { provideTranscriptRepository(this, it) }
    single { provideSessionSyncManager(this, it) }
    single { provideTelemetryClient(this, it) }
    single { provideSystemAudioUploadQueue(this, it) }
    single { RecordingJobStore(get()) }
    single { LocalTranscriptionQueue(get(), get()) }
    // AppRoot creates it once the key vault is usable, so the queued local jobs run without a
    // screen holding the worker.
    single { LocalTranscriptionWorker(get(), get(), get()) }
    single { RemoteConfig() }
    single { UpdateChecker(get(), get(), get()) }
    single { TourSeenStore(get()) }
    single { provideServiceStarter(this, it) }
    single { provideAuthClient(this, it) }
    single { provideOwnSessionManager(this, it) }
    single { provideAccountStore(this, it) }
    single { provideAuthService(this, it) }
    single { provideGuestSessionController(this, it) }
}

/**
 * Returns the same Module object on each call, so loading it twice registers the same definitions
 * again.
 */
fun getModule(): Module = module

// ============== CONFIGURATION ==============

private fun configureContentNegotiation(config: ContentNegotiationConfig) {
    // Registers the kotlinx converter for JSON bodies, using the decoding rules set in
    // configureJson.
    config.json(Json { configureJson(this) })
}

private fun configureHttpClient(session: Lazy<AuthService>, config: HttpClientConfig<*>) {
    config.install(HttpTimeout) { configureTimeouts(this) }
    config.install(ContentNegotiation) { configureContentNegotiation(this) }
    // The Ktor defaultRequest block runs for each request, so the locale and the token are read
    // fresh every time; a new login takes effect without rebuilding the client.
    config.defaultRequest { applyDefaultHeaders(session, this) }
}

private fun configureJson(builder: JsonBuilder) {
    // Fields in a response that the target class lacks are skipped instead of failing decoding.
    builder.ignoreUnknownKeys = true
    // Lenient parsing also accepts input such as unquoted keys and string values.
    builder.isLenient = true
}

private fun configureTimeouts(config: HttpTimeoutConfig) {
    // All values are milliseconds: 30 s for a whole request, 10 s to connect, and 30 s of socket
    // inactivity; exceeding one throws a timeout exception from the call.
    config.requestTimeoutMillis = 30_000
    config.connectTimeoutMillis = 10_000
    config.socketTimeoutMillis = 30_000
}

private fun applyDefaultHeaders(session: Lazy<AuthService>, builder: DefaultRequest.DefaultRequestBuilder) {
    // A default locale of US English, for example, yields the tag "en-US".
    builder.header("Accept-Language", Locale.getDefault().toLanguageTag())
    builder.header("X-Garvozo-App-Version", BuildInfo.version)
    // The first request resolves AuthService through the Lazy, and later requests reuse it; when
    // getToken returns null the Authorization header is left out and the request goes without
    // credentials.
    val token = getSessionValue(session).getToken()
    if (token != null) builder.header("Authorization", "Bearer $token")
}

// ============== FACTORIES ==============
private fun getSessionValue(session: Lazy<AuthService>): AuthService {
    // Kotlin's default lazy is synchronized, so concurrent first requests still run resolveSession
    // only once.
    return session.value
}

private fun resolveSession(scope: Scope): AuthService {
    // Resolves from the scope captured when the HttpClient single was built.
    return scope.get<AuthService>()
}

private fun provideEncryptedKeyVault(scope: Scope, params: ParametersHolder): EncryptedKeyVault {
    // The vault comes from CipherFactory rather than from other Koin definitions.
    return CipherFactory.create()
}

private fun provideSettingsStore(scope: Scope, params: ParametersHolder): SettingsStore {
    return SettingsStore(scope.get())
}

private fun provideHttpClient(scope: Scope, params: ParametersHolder): HttpClient {
    // The session is resolved lazily, on the first request
    val session = lazy { resolveSession(scope) }
    return HttpClient(OkHttp) {
        configureHttpClient(session, this)
    }
}

private fun provideKeywordRepository(scope: Scope, params: ParametersHolder): KeywordRepository {
    // The single is registered under the declared return type KeywordRepository, so a lookup for
    // KeywordRemoteDataSource itself would not find it.
    return KeywordRemoteDataSource(scope.get())
}

private fun provideHistoryRepository(scope: Scope, params: ParametersHolder): HistoryRepository {
    return HistoryRepository(scope.get(), scope.get())
}

private fun provideWorkspaceApi(scope: Scope, params: ParametersHolder): WorkspaceApi {
    return WorkspaceApi(scope.get())
}

private fun provideDocumentClient(scope: Scope, params: ParametersHolder): DocumentClient {
    return DocumentClient(scope.get())
}

private fun provideChatClient(scope: Scope, params: ParametersHolder): ChatClient {
    return ChatClient(scope.get())
}

private fun provideBillingApi(scope: Scope, params: ParametersHolder): BillingApi {
    return BillingApi(scope.get())
}

private fun providePlanCatalogClient(scope: Scope, params: ParametersHolder): PlanCatalogClient {
    return PlanCatalogClient(scope.get())
}

private fun provideLanguageRepository(scope: Scope, params: ParametersHolder): LanguageRepository {
    return LanguageRepository(scope.get())
}

private fun provideKeywordListViewModel(scope: Scope, params: ParametersHolder): KeywordListViewModel {
    return KeywordListViewModel(scope.get())
}

private fun provideHistoryViewModel2(scope: Scope, params: ParametersHolder): HistoryViewModel2 {
    return HistoryViewModel2(scope.get(), scope.get(), scope.get(), scope.get())
}

private fun provideHistoryViewModel(scope: Scope, params: ParametersHolder): HistoryViewModel {
    // Each of the eight get() calls resolves whatever type the constructor declares at that
    // position, so reordering constructor parameters needs no change here.
    return HistoryViewModel(
        scope.get(), scope.get(), scope.get(), scope.get(),
        scope.get(), scope.get(), scope.get(), scope.get()
        )
}

private fun provideRecordingViewModel(scope: Scope, params: ParametersHolder): RecordingViewModel {
    return RecordingViewModel(scope.get(), scope.get(), scope.get(), scope.get(),
        scope.get(), scope.get(), scope.get(), scope.get()
        )
}

private fun provideSummarySettingsViewModel(scope: Scope, params: ParametersHolder): SummarySettingsViewModel {
    return SummarySettingsViewModel(scope.get(), scope.get(), scope.get())
}

private fun provideModelViewModel(scope: Scope, params: ParametersHolder): ModelViewModel {
    // ModelService is passed directly as an object reference instead of being resolved from Koin.
    return ModelViewModel(ModelService)
}

private fun provideAcquisitionSourceViewModel(scope: Scope, params: ParametersHolder): AcquisitionSourceViewModel {
    return AcquisitionSourceViewModel()
}

private fun provideAuthViewModel(scope: Scope, params: ParametersHolder): AuthViewModel {
    return AuthViewModel(scope.get())
}

private fun providePlanViewModel(scope: Scope, params: ParametersHolder): PlanViewModel {
    return PlanViewModel(scope.get(), scope.get(), scope.get())
}

private fun provideSessionRepository(scope: Scope, params: ParametersHolder): SessionRepository {
    // As a single, the database is opened once on first request and the same SessionRepository is
    // shared afterwards.
    return DatabaseOpener.openDatabase()
}

private fun provideTranscriptRepository(scope: Scope, params: ParametersHolder): TranscriptRepository {
    // Callers asking for TranscriptRepository receive a SessionStoreImpl; the implementation type
    // itself is not registered.
    return SessionStoreImpl(scope.get())
}

private fun provideSessionSyncManager(scope: Scope, params: ParametersHolder): SessionSyncManager {
    return SessionSyncManager(scope.get(), scope.get(), scope.get(), scope.get())
}

private fun provideTelemetryClient(scope: Scope, params: ParametersHolder): TelemetryClient {
    return TelemetryClient(scope.get(), scope.get())
}

private fun provideSystemAudioUploadQueue(scope: Scope, params: ParametersHolder): SystemAudioUploadQueue {
    return SystemAudioUploadQueue(scope.get())
}

private fun provideServiceStarter(scope: Scope, params: ParametersHolder): ServiceStarter {
    return ServiceStarter(scope.get(), scope.get())
}

private fun provideAuthClient(scope: Scope, params: ParametersHolder): AuthClient {
    return AuthClient()
}

private fun provideOwnSessionManager(scope: Scope, params: ParametersHolder): OwnSessionManager {
    return OwnSessionManager()
}

private fun provideAccountStore(scope: Scope, params: ParametersHolder): AccountStore {
    // Bound under AccountStore only, so get<AccountCache>() has no definition.
    return AccountCache()
}

private fun provideAuthService(scope: Scope, params: ParametersHolder): AuthService {
    // This is the single instance that applyDefaultHeaders reads tokens from, so HTTP requests use
    // whatever session it holds.
    return AuthRepositoryImpl(scope.get(), scope.get(), scope.get())
}

private fun provideGuestSessionController(scope: Scope, params: ParametersHolder): GuestSessionController {
    return GuestSessionController(scope.get(), scope.get())
}

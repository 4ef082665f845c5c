package app.ui

import ai.garvozo.updates.LatestReleaseDto
import ai.garvozo.updates.UpdateCheckResponseDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Newest published release when it is newer than the running one, whatever the policy (the drawer banner). */
class RemoteConfig {
    /**
     * Null means no newer release to show.
     */
    private val latest = MutableStateFlow<LatestReleaseDto?>(null)
    val latestRelease: StateFlow<LatestReleaseDto?> = latest.asStateFlow()

    fun setLatestRelease(release: LatestReleaseDto?) {
        latest.value = release
    }
}

/**
 * Asks the server for the latest release and policy (GET {api}/updates/latest) and publishes the
 * [checkForUpdate] decision in [state]; a failed request gives [UpdateStatus.CheckFailed].
 */
class UpdateChecker(
    private val client: HttpClient,
    private val settings: SettingsStore,
    private val remoteConfig: RemoteConfig,
    private val currentVersion: String = BuildInfo.version,
) {
    /**
     * Stays Ignored until the first check finishes.
     */
    private val status = MutableStateFlow<UpdateStatus>(UpdateStatus.Ignored)
    val state: StateFlow<UpdateStatus> = status.asStateFlow()

    suspend fun check(): UpdateStatus {
        // Any failure in the request, the decoding or the read of the dismissed version becomes
        // CheckFailed, using the message or else the exception's class name.
        val result = runCatching {
            val dto: UpdateCheckResponseDto = client.get("${ApiConfig.baseUrl()}/updates/latest").body()
            // Set before the dismissal is considered, so the banner shows a newer release even
            // when its dialog was dismissed, and keeps it if the later read fails.
            remoteConfig.setLatestRelease(findNewerRelease(currentVersion, dto))
            checkForUpdate(currentVersion, dto, settings.dismissedUpdateVersion.first())
        }.getOrElse { UpdateStatus.CheckFailed(it.message ?: it::class.simpleName.orEmpty()) }
        // Written on every outcome, so a failed check replaces an earlier result.
        status.value = result
        return result
    }

    fun start(scope: CoroutineScope) {
        // Each call launches its own check, so when checks overlap the one that finishes last sets
        // state.
        scope.launch { check() }
    }
}

/** Runs the update check for the shell and for the manual check in Settings › About. */
class ServiceStarter(
    private val updateChecker: UpdateChecker,
    private val settings: SettingsStore,
) {
    val shellStates: StateFlow<UpdateStatus> get() = updateChecker.state

    fun state(): StateFlow<UpdateStatus> = shellStates

    suspend fun start() {
        updateChecker.check()
    }

    fun start(scope: CoroutineScope) {
        scope.launch { start() }
    }

    /** The manual check: records its time for the About cooldown and sums up the decision. */
    suspend fun checkForUpdate(): UpdateCheckOutcome {
        val result = updateChecker.check()
        // The time is recorded even when the check failed.
        settings.setLastUpdateCheckAt()
        return when (result) {
            is UpdateStatus.SoftNotify, is UpdateStatus.StronglyRecommended, is UpdateStatus.ForceUpdate ->
                UpdateCheckOutcome.Available
            is UpdateStatus.CheckFailed -> UpdateCheckOutcome.Failed
            // Ignored counts as up to date for the manual check.
            UpdateStatus.UpToDate, UpdateStatus.Ignored -> UpdateCheckOutcome.UpToDate
        }
    }

    sealed class UpdateCheckOutcome {
        object Available : UpdateCheckOutcome()
        object UpToDate : UpdateCheckOutcome()
        object Failed : UpdateCheckOutcome()
    }
}

/*
 * Builds the desktop app's window tree: it starts dependency injection, migrates app folders and
 * checks that a credential vault and master key can be used before it builds the main window. Two
 * remembered probes, keyed on a retry counter, choose between a recovery window and the main one.
 * Bumping the counter re-runs both probes, and each recovery branch returns early, so nothing
 * below is created while the vault is unusable. Past that gate it pulls services from Koin, starts
 * their background work in effects, and tracks recording state and active jobs so that closing the
 * window can ask for confirmation first.
 */
package app.ui

import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import ai.garvozo.initialWindowSize
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.koin.core.context.startKoin
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.app_icon
import garvozo.composeapp.generated.resources.preflight_warning_title
import garvozo.composeapp.generated.resources.preflight_warning_body_vulkan
import garvozo.composeapp.generated.resources.preflight_warning_body_crt
import garvozo.composeapp.generated.resources.preflight_warning_body_generic
import garvozo.composeapp.generated.resources.preflight_warning_body_snap_audio
import garvozo.composeapp.generated.resources.preflight_warning_confirm
import garvozo.composeapp.generated.resources.close_confirm_recording_local
import garvozo.composeapp.generated.resources.close_confirm_recording_cloud_stream
import garvozo.composeapp.generated.resources.close_confirm_recording_cloud_batch
import garvozo.composeapp.generated.resources.close_confirm_jobs_suffix
import garvozo.composeapp.generated.resources.close_confirm_message
import garvozo.composeapp.generated.resources.close_confirm_title
import garvozo.composeapp.generated.resources.close_confirm_button

/**
 * Holds the single composable entry for the application; all state lives inside the lambda, so it
 * is rebuilt for each composition of the application scope.
 */
object AppRoot {

    /**
     * Runs on every recomposition, so every one-time step below is wrapped in remember or
     * LaunchedEffect. The label lets the recovery branches return out of the lambda.
     */
    val appContent: @Composable ApplicationScope.() -> Unit = appContent@{
        // Koin is started once, inside remember, and its container is kept for every later lookup
        // in this lambda.
        val koin = remember { startKoin { modules(getModule()) }.koin }
        remember {
            // Any exception from the migration turns into null here, and null skips all reporting
            // below.
            val migration = runCatching { AppDirs.migrateDirs() }.getOrNull()
            if (migration != null && migration.hasChanges) {
                runCatching {
                    Telemetry.dispatchEvent(
                        "app_dirs_migrated",
                        mapOf("moved" to migration.moved, "failed" to migration.failed),
                    )
                }
                // Failures are also sent as a crash report with the OS release data, while the
                // telemetry event above goes out whenever anything changed.
                if (migration.failed > 0) {
                    runCatching {
                        CrashReporter.captureException(
                            RuntimeException("app dir migration: ${migration.failed} director(ies) failed to move"),
                            LinuxDistroInfo.parseOsRelease(),
                        )
                    }
                }
            }
        }
        // Made after the migration step, so the store and its key vault are looked up in the
        // migrated folder.
        val settingsStore = remember { koin.get<SettingsStore>() }
        // The crash reporter is set up with the settings store before the vault probes below, so
        // their captureMessage and breadcrumb calls come after init.
        remember { CrashReporter.init(settingsStore) }
        // Kept as a state object rather than only a delegate, so the object itself can be passed
        // to ProbeCounterLambda. Reads through vaultReprobe below are what key the probes.
        val vaultReprobeState = remember { mutableIntStateOf(0) }
        val vaultReprobe by vaultReprobeState
        // Also kept as a state object for ProbeCounterLambda. The delegate below lets the retry
        // guard and the recovery screens read and set it.
        val vaultRetryingState = remember { mutableStateOf(false) }
        var vaultRetrying by vaultRetryingState
        // Set only by the start-fresh action. It is not a key of the probes, so changing it
        // redraws the recovery screen without re-running them.
        var vaultFileMode by remember { mutableStateOf(false) }
        val vaultScope = rememberCoroutineScope()
        // Re-probes the vault; further clicks are ignored while a retry is in flight.
        val retryVault: () -> Unit = {
            if (!vaultRetrying) {
                // Set before the coroutine is launched, so a second click that arrives before the
                // launch runs already sees true.
                vaultRetrying = true
                // Forgets the cached keyring probe, then bumps vaultReprobe, which changes the key
                // of both remembered probes, so they recompute on the next composition.
                vaultScope.launch {
                    ProbeCounterLambda(vaultRetryingState, vaultReprobeState).runSuspend()
                }
            }
        }
        // True when neither the OS keyring nor a file vault is available.
        val vaultBlocked = remember(vaultReprobe) {
            // Example: no keyring but a file vault present gives false, so the app goes on to the
            // master-key check.
            val blocked = !VaultFactory.isKeyringAvailable() && !VaultFactory.isFileVault()
            // On retries, a still-blocked vault only leaves a breadcrumb; the crash message and
            // telemetry below are sent once, on the first probe (counter 0).
            if (blocked && vaultReprobe > 0) {
                CrashReporter.addBreadcrumb("boot", "vault retry $vaultReprobe still finds no backend")
            }
            if (blocked && vaultReprobe == 0) {
                CrashReporter.captureMessage(
                    "boot blocked: no reachable credential vault (libsecret found no usable backend)",
                    extras = LinuxDistroInfo.parseOsRelease(),
                )
                runCatching {
                    Telemetry.dispatchEvent(
                        "boot_keyvault_blocked",
                        LinuxDistroInfo.parseOsRelease() +
                                mapOf("reason" to "no_vault"),
                    )
                }
            }
            blocked
        }
        // Re-run with the same key as vaultBlocked, so each retry re-checks both in one
        // composition.
        val masterKeyVaultState = remember(vaultReprobe) {
            // A blocked vault is reported as Usable here so that the next check passes. The flow
            // then reaches the vaultBlocked branch, which shows the plain retry screen instead of
            // the key-recovery one.
            val s = if (vaultBlocked) OsKeyVault.VaultState.Usable
            else VaultFactory.getVaultState()
            if (s != OsKeyVault.VaultState.Usable && vaultReprobe == 0) {
                // Lost maps to key_lost, and any other non-usable state maps to vault_unreadable.
                // Both are reported only on the first probe.
                val r = if (s == OsKeyVault.VaultState.Lost) "key_lost" else "vault_unreadable"
                CrashReporter.captureMessage(
                    "boot blocked: master key $r",
                    extras = LinuxDistroInfo.parseOsRelease(),
                )
                runCatching {
                    Telemetry.dispatchEvent(
                        "boot_keyvault_blocked",
                        LinuxDistroInfo.parseOsRelease() + mapOf("reason" to r),
                    )
                }
            }
            s
        }
        // When a retry makes the state Usable, the next composition skips this branch and goes on
        // to the rest of the lambda.
        if (masterKeyVaultState != OsKeyVault.VaultState.Usable) {
            Window(
                onCloseRequest = ::exitApplication,
                title = "Garvozo",
                icon = painterResource(Res.drawable.app_icon),
            ) {
                AppTheme {
                    KeyVaultRecoveryScreen(
                        onQuit = ::exitApplication,
                        isKeyLost = masterKeyVaultState == OsKeyVault.VaultState.Lost,
                        isUnreadable = masterKeyVaultState == OsKeyVault.VaultState.Unreadable,
                        onRetry = if (masterKeyVaultState == OsKeyVault.VaultState.Unreadable) retryVault else null,
                        retryCount = vaultReprobe,
                        isRetrying = vaultRetrying,
                        startedFresh = vaultFileMode,
                        onStartFresh = if (masterKeyVaultState == OsKeyVault.VaultState.Lost) {
                            {
                                // Quarantines the default vault before the flag flips, so the
                                // screen reports a fresh start only after the quarantine call has
                                // returned.
                                VaultFactory.quarantineDefault()
                                vaultFileMode = true
                            }
                        } else {
                            null
                        },
                    )
                }
            }
            // Returning here keeps every service lookup below from running without a usable key.
            return@appContent
        }
        if (vaultBlocked) {
            Window(
                onCloseRequest = ::exitApplication,
                title = "Garvozo",
                icon = painterResource(Res.drawable.app_icon),
            ) {
                AppTheme {
                    KeyVaultRecoveryScreen(
                        onQuit = ::exitApplication,
                        onRetry = retryVault,
                        retryCount = vaultReprobe,
                        isRetrying = vaultRetrying,
                    )
                }
            }
            return@appContent
        }
        // Start-up telemetry: after the migration, the crash reporter and the vault check (its
        // events read the settings under the key), and at once, before the parts below send events.
        remember { vaultScope.launch(start = CoroutineStart.UNDISPATCHED) { AppStartup(settingsStore).runWith(this) } }
        // These lookups are reached only past both vault gates, so each dependency is first
        // created with the vault usable.
        val jobStore = remember { koin.get<RecordingJobStore>() }
        // Made only once the vault is usable: the worker opens the local store under its key.
        remember { koin.get<LocalTranscriptionWorker>() }
        val telemetryClient = remember { koin.get<TelemetryClient>() }
        val authService = remember { koin.get<AuthService>() }
        val guestSessionController = remember { koin.get<GuestSessionController>() }
        val updateChecker = remember { koin.get<UpdateChecker>() }
        val uploadQueue = remember { koin.get<SystemAudioUploadQueue>() }
        val serviceStarter = remember { koin.get<ServiceStarter>() }

        // The signed-in scope wins over the guest scope. Example: both set gives the session
        // scope, neither set gives a null recordingVM.
        val sessionScopeState = authService.observeScope().collectAsState()
        val guestScopeState = guestSessionController.scope.collectAsState()
        val activeScope = sessionScopeState.value ?: guestScopeState.value
        // Keyed on the scope, so signing in or out resolves a new view model from the new scope.
        val recordingVM = activeScope?.let { scope -> remember(scope) { scope.get<RecordingViewModel>() } }

        // The scope is tied to this composition and is cancelled when it leaves, along with work
        // started by the update checker, keyword notifier and recording migration.
        val appScope = rememberCoroutineScope()
        val keywordNotifier = remember { KeywordNotifier(settingsStore, appScope) }

        // Each effect is keyed on a remembered instance or Unit, so it starts once. Each one runs
        // in its own coroutine, so none of them waits for another.
        LaunchedEffect(updateChecker) {
            updateChecker.start(appScope)
        }
        LaunchedEffect(uploadQueue) {
            uploadQueue.resumePending()
        }
        LaunchedEffect(serviceStarter) {
            serviceStarter.start()
        }
        LaunchedEffect(Unit) { uploadQueue.loadRegistry() }
        // Moves recordings left in the old folder, then sends staged local sessions in the background.
        LaunchedEffect(uploadQueue) { RecordingMigration(uploadQueue).runWith(appScope) }
        val syncManager = remember { koin.get<SessionSyncManager>() }
        LaunchedEffect(syncManager) { CleanupLambda(syncManager).runSuspend() }
        // Null means no dialog. A non-null result from the checks below opens the preflight
        // warning.
        var preflightWarning by remember {
            mutableStateOf<PreflightWarning?>(null)
        }
        LaunchedEffect(Unit) {
            preflightWarning = runPreflightChecks(settingsStore)
        }
        LaunchedEffect(Unit) {
            settingsStore.load()
        }
        LaunchedEffect(Unit) {
            authService.restoreSession(telemetryClient, settingsStore)
        }
        LaunchedEffect(Unit) {
            authService.checkForInvitations()
        }
        val windowTitle = "Garvozo"
        // Remembered so that later recompositions keep the first computed geometry.
        val initialGeometry = remember { initialWindowSize(1100, 800) }
        val windowState = rememberWindowState(
            position = WindowPosition.Aligned(Alignment.Center),
            width = initialGeometry.width.dp,
            height = initialGeometry.height.dp,
        )
        val jobs by jobStore.jobs.collectAsState()
        // Example: jobs [PENDING, COMPLETED] give ["PENDING"], a count of 1, and so a prompt on
        // close even when not recording.
        val activeJobNames = activeJobNames(jobs)
        val activeJobCount = activeJobNames.size
        val hasActiveJobs = activeJobCount > 0
        // With no view model, recording state falls back to false and null, so only active jobs
        // can trigger the prompt.
        val recState = recordingVM?.state?.collectAsState()?.value
        val isRecording = recState?.isRecording ?: false
        val recSource = recState?.transcriptionMode
        val cloudStream = recState?.realtimeEnabled ?: false
        val closeNeedsPrompt = closeNeedsPrompt(activeJobNames, isRecording)

        var closeRequested by remember { mutableStateOf(false) }

        // If a prompt is needed, the close request only raises closeRequested; the actual exit
        // happens in the dialog's confirm action.
        Window(
            onCloseRequest = {
                if (closeNeedsPrompt) {
                    runCatching {
                        Telemetry.dispatchEvent(
                            "app_close_prompted",
                            buildStatusMap(activeJobCount, isRecording, recSource?.name, cloudStream, activeJobNames),
                        )
                    }
                    closeRequested = true
                } else {
                    exitApplication()
                }
            },
            state = windowState,
            title = windowTitle,
            icon = painterResource(Res.drawable.app_icon),
            resizable = true,
        ) {
            // Runs once when the window content enters composition, bringing the new window to the
            // front.
            LaunchedEffect(Unit) {
                window.toFront()
            }
            // The abandoned flag is true only when the user confirms closing, and false when the
            // user dismisses the dialog.
            fun logClose(abandoned: Boolean) {
                runCatching {
                    Telemetry.dispatchEvent(
                        "app_close_resolved",
                        buildStatusMap(activeJobCount, isRecording, recSource?.name, cloudStream, activeJobNames) + mapOf("abandoned" to abandoned),
                    )
                }
            }
            AppTheme {
                val shellState by updateChecker.state.collectAsState()
                val updateInfo = shellState as? UpdateStatus.ForceUpdate
                // A forced update replaces the main content only while not recording. Once
                // recording stops, isRecording turns false and the update screen takes over.
                if (updateInfo != null && !isRecording) {
                    UpdateRequiredScreen(updateInfo, ::exitApplication)
                } else {
                    Box(Modifier.fillMaxSize()) {
                        KeywordAlertListener { title, message -> keywordNotifier.notify(title, message) }
                        UpdateSnackbar()
                    }
                }
                // Preflight (Vulkan, bundled CRT, ...): show a warning and keep the app open.
                val preflightCurrent = preflightWarning
                if (preflightCurrent != null) {
                    // Keyed on the warning, so each distinct warning is logged once, not on every
                    // recomposition.
                    LaunchedEffect(preflightCurrent) {
                        PreflightLogLambda(preflightCurrent).runSuspend()
                    }
                    val title = stringResource(Res.string.preflight_warning_title)
                    val body = when (preflightCurrent.kind) {
                        PreflightWarningKind.VULKAN_MISSING -> stringResource(Res.string.preflight_warning_body_vulkan)
                        // The resource is formatted with the missing library list carried by the
                        // warning.
                        PreflightWarningKind.CRT_MISSING -> stringResource(Res.string.preflight_warning_body_crt).format(preflightCurrent.missingLibraries)
                        PreflightWarningKind.GENERIC -> {
                            // Example: exit status 3 gives " (3)", while a null status gives an
                            // empty suffix.
                            val suffix = preflightCurrent.exitStatus?.let { " ($it)" }.orEmpty()
                            stringResource(Res.string.preflight_warning_body_generic).format(suffix)
                        }
                        PreflightWarningKind.SNAP_AUDIO_RECORD_BLOCKED -> {
                            // Falls back to "garvozo" when SNAP_NAME is unset, giving "snap connect
                            // garvozo:audio-record".
                            val snapName = System.getenv("SNAP_NAME") ?: "garvozo"
                            stringResource(Res.string.preflight_warning_body_snap_audio).format("snap connect $snapName:audio-record")
                        }
                    }
                    // Dismissing and confirming both clear the state, which removes the dialog and
                    // its log effect.
                    AlertDialog(
                        title = title,
                        text = body,
                        severity = Severity.Warning,
                        onDismiss = { preflightWarning = null },
                        onConfirm = { preflightWarning = null },
                        confirmLabel = stringResource(Res.string.preflight_warning_confirm),
                    )
                }

                if (closeRequested) {
                    val title = stringResource(Res.string.close_confirm_title)
                    val button = stringResource(Res.string.close_confirm_button)
                    // The recording text depends on where processing runs. The local engine is
                    // checked first, then realtime streaming, and every other cloud recording
                    // falls to the batch text.
                    val recordingPart = if (!isRecording) {
                        null
                    } else when {
                        // Local engine.
                        recSource == ProcessingLocation.Local ->
                            stringResource(Res.string.close_confirm_recording_local)
                        // Cloud realtime streaming.
                        cloudStream ->
                            stringResource(Res.string.close_confirm_recording_cloud_stream)
                        // Cloud batch.
                        else ->
                            stringResource(Res.string.close_confirm_recording_cloud_batch)
                    }
                    // While recording, the jobs count is added as a suffix after the recording
                    // text. Otherwise the standalone message is used. Example: not recording with
                    // 2 jobs gives only the standalone message, formatted with 2.
                    val jobsMessage = if (!hasActiveJobs) {
                        null
                    } else if (isRecording) {
                        stringResource(Res.string.close_confirm_jobs_suffix).format(activeJobCount)
                    } else {
                        stringResource(Res.string.close_confirm_message).format(activeJobCount)
                    }
                    // Null parts are dropped and the rest are joined with no separator.
                    val message = listOfNotNull(recordingPart, jobsMessage).joinToString("")
                    // On confirm, the event is logged, telemetry is flushed with any failure
                    // ignored, and a running recording is stopped before the exit, so these steps
                    // happen before the application goes away.
                    AlertDialog(
                        title = title,
                        text = message,
                        severity = Severity.Warning,
                        onDismiss = {
                            logClose(abandoned = false)
                            closeRequested = false
                        },
                        onConfirm = {
                            logClose(abandoned = true)
                            runCatching { Telemetry.flush() }
                            closeRequested = false
                            if (isRecording) recordingVM?.stopRecording()
                            exitApplication()
                        },
                        confirmLabel = button,
                    )
                }
            }
        }
    }

}

// Statuses are matched by enum name. For example, jobs [PENDING, UPLOADING, COMPLETED] give
// [PENDING, UPLOADING].
internal fun activeJobNames(jobs: List<ProcessingJob>): List<String> = jobs.filter { job ->
    job.status.name in listOf("PENDING", "TRANSCRIBING", "DIARIZING", "UPLOADING")
}.map { job -> job.status.name }

// Closing asks for confirmation only while recording or while jobs are in flight.
internal fun closeNeedsPrompt(activeJobNames: List<String>, isRecording: Boolean): Boolean =
    isRecording || activeJobNames.isNotEmpty()

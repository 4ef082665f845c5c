/*
 * Builds the app's main screen. MainScreen resolves the auth service and guest controller from the
 * current Koin scope, counts in-flight requests through a callback shared by composition local,
 * and passes the auth state on to ContentBox. ContentBox picks the signed-in scope, or else the
 * guest scope, and only then composes MainContent inside that scope. MainContent connects the
 * recording and keyword view models to one snackbar host, turns new detections into notifications
 * through onNotify, and runs two guided tours. It also polls for plan changes after a permissions
 * refresh and switches the central pane by a string screen key, drawing the plans, workspace and
 * tour overlays above the content.
 */
package app.ui

import ai.garvozo.auth.UserAccountDto
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalWindowInfo
import kotlinx.coroutines.delay
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.device_default
import garvozo.composeapp.generated.resources.notification_content_speaker
import garvozo.composeapp.generated.resources.notification_content_text
import garvozo.composeapp.generated.resources.notification_keyword_title
import garvozo.composeapp.generated.resources.notification_message_base
import garvozo.composeapp.generated.resources.speaker_default_name
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.scope.UnboundKoinScope
import org.koin.compose.currentKoinScope
import org.koin.compose.koinInject
import org.koin.core.scope.Scope

// Opens the plans overlay of the main screen; does nothing outside of it.
val LocalDefaultAction = staticCompositionLocalOf<() -> Unit> { {} }

@Composable
fun MainScreen(onNotify: (String, String) -> Unit) {
    val scope = currentKoinScope()
    // Keying remember on scope means the service is resolved again only when the Koin scope itself
    // changes, not on every recomposition.
    val authService = remember(scope) { scope.get<AuthService>() }
    val guestController = remember(scope) { scope.get<GuestSessionController>() }
    // Until the flow emits, the state is Initializing, so user stays null; user is non-null only
    // in the Authenticated state.
    val authState by authService.observeEvents().collectAsState(initial = AuthState.Initializing)
    val user = (authState as? AuthState.Authenticated)?.session?.user
    // Calling collectAsState without an initial value requires a StateFlow, so the current account
    // is available on the first frame.
    val account by authService.observeUser().collectAsState()

    var pendingRequests by remember { mutableStateOf(0) }
    // The handler is remembered once and keeps the same identity for all descendants. Primary
    // calls count up and secondary calls count down, clamped at zero: two primary calls followed
    // by three secondary calls leave the count at 0, not -1.
    val loadingHandler = remember {
        object : ActionCallback {
            override fun onPrimaryAction() {
                pendingRequests += 1
            }

            override fun onSecondaryAction() {
                if (pendingRequests > 0) {
                    pendingRequests -= 1
                }
            }
        }
    }
    // This is true while at least one request started through the handler has not been matched by
    // a secondary call.
    val isLoadingAnyRequest = pendingRequests > 0

    val authScope by authService.observeScope().collectAsState()
    val guestScope by guestController.scope.collectAsState()

    // Every composable below can reach the counter through LocalLoadingHandler without it being
    // passed as a parameter.
    CompositionLocalProvider(LocalLoadingHandler provides loadingHandler) {
        ContentBox(user, isLoadingAnyRequest, authScope, guestScope, authState, onNotify, account)
    }
}

@Composable
private fun ContentBox(
    user: AuthUser?,
    isLoadingAnyRequest: Boolean,
    authScope: Scope?,
    guestScope: Scope?,
    authState: AuthState,
    onNotify: (String, String) -> Unit,
    account: UserAccountDto?
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The signed-in scope wins whenever both scopes exist.
        val activeScope = authScope ?: guestScope
        // Guest mode needs all three conditions, so an Initializing or Authenticated state never
        // counts as guest. If there is no user, no guest session and no scope yet, only the
        // loading indicator is composed.
        val isGuestMode = user == null && authState is AuthState.NotAuthenticated && authScope == null

        // The main content needs a signed-in user or a guest session, and a Koin scope to resolve from.
        if ((user != null || isGuestMode) && activeScope != null) {
            // This makes activeScope the current Koin scope, so every koinInject call inside
            // MainContent resolves from the signed-in or guest scope.
            UnboundKoinScope(activeScope) {
                MainContent(onNotify, user, account, isLoadingAnyRequest, isGuestMode)
            }
        }

        // It is composed after the content, so in this Box it is drawn above it.
        LoadingIndicator(isLoadingAnyRequest)
    }
}

@Composable
private fun MainContent(
    onNotify: (String, String) -> Unit,
    user: AuthUser?,
    account: UserAccountDto?,
    isLoadingAnyRequest: Boolean,
    isGuestMode: Boolean = false
) {
    val keywordViewModel: KeywordListViewModel = koinInject()
    val recordingViewModel: RecordingViewModel = koinInject()
    val guestController: GuestSessionController = koinInject()
    val settingsStore: SettingsStore = koinInject()

    val mainState by recordingViewModel.getState().collectAsState()
    val mainSnackbarHostState = remember { SnackbarHostState() }
    // ResourceText has to be resolved here, in composition, because stringResource is composable
    // and cannot be called inside the LaunchedEffect below.
    val recordingSnackbarMessage = when (val msg = mainState.snackbarMessage) {
        null -> null
        is UiText.PlainText -> msg.value
        is UiText.ResourceText -> stringResource(msg.value)
    }

    val keywordSnackbarMessage = keywordViewModel.uiState.collectAsState().value.snackbarMessage?.resolve()

    var showTestSysDialog by remember { mutableStateOf(false) }
    var showTestMicDialog by remember { mutableStateOf(false) }

    if (showTestMicDialog) {
        // If no listed microphone matches the selected id, including when none is selected, the
        // localized default device label is shown instead.
        val micName = mainState.availableMicrophones.find { it.id == mainState.selectedMicDeviceId }?.name ?: stringResource(Res.string.device_default)
        MicTestDialog(
            selectedMicId = mainState.selectedMicDeviceId,
            selectedSysId = mainState.selectedSystemDeviceId,
            deviceName = micName,
            onDismiss = { showTestMicDialog = false }
        )
    }

    if (showTestSysDialog) {
        val sysName = mainState.availableSystemDevices.find { it.id == mainState.selectedSystemDeviceId }?.name ?: stringResource(Res.string.device_default)
        SysTestDialog(
            selectedSysId = mainState.selectedSystemDeviceId,
            deviceName = sysName,
            onDismiss = { showTestSysDialog = false }
        )
    }

    // The effect restarts when the message text changes. showSnackbar suspends until the snackbar
    // is dismissed or times out, and only then is the message cleared in the view model. If a new
    // message arrives first, the running coroutine is cancelled and the clear step is skipped.
    LaunchedEffect(keywordSnackbarMessage) {
        val msg = keywordSnackbarMessage
        if (msg != null) {
            mainSnackbarHostState.showSnackbar(msg)
            keywordViewModel.onEvent(KeywordListAction.ClearSnackbarAction)
        }
    }

    // This follows the same show-then-clear order as the keyword snackbar, but with a long
    // duration.
    LaunchedEffect(recordingSnackbarMessage) {
        val msg = recordingSnackbarMessage
        if (msg != null) {
            mainSnackbarHostState.showSnackbar(
                message = msg,
                duration = SnackbarDuration.Long
            )
            recordingViewModel.handleIntent(RecordingIntent.ClearSnackbar())
        }
    }

    // These formats are read during composition because the notification effect below cannot call
    // stringResource.
    val keywordNotificationTitle = stringResource(Res.string.notification_keyword_title)
    val keywordNotifFormat = stringResource(Res.string.notification_message_base)
    val speakerNotifFormat = stringResource(Res.string.notification_content_speaker)
    val textNotifFormat = stringResource(Res.string.notification_content_text)
    val speakerDefaultNameFormat = stringResource(Res.string.speaker_default_name)

    val detectionCount = mainState.detections.size
    // The effect is keyed on the list size, so it runs once on first composition and again on
    // every change in count, each time reporting only the last detection.
    LaunchedEffect(detectionCount) {
        val lastDetection = mainState.detections.lastOrNull()
        if (lastDetection != null) {
            // A speakerId of -1 means there is no speaker label. Otherwise an override name is
            // used, and without one the id is formatted: speakerId 2 with no override gives
            // speakerDefaultNameFormat.format(2).
            val speakerLabel = if (lastDetection.speakerId != -1) {
                mainState.speakerOverrides[lastDetection.speakerId]
                    ?: speakerDefaultNameFormat.format(lastDetection.speakerId)
            } else {
                null
            }
            val contentStr = if (speakerLabel != null) {
                speakerNotifFormat.format(speakerLabel, lastDetection.phrase)
            } else {
                textNotifFormat.format(lastDetection.phrase)
            }
            // The keyword and the speaker-or-text content are combined into one body, which is
            // sent with the shared title.
            val message = keywordNotifFormat.format(lastDetection.keyword, contentStr)
            onNotify(keywordNotificationTitle, message)
        }
    }

    // This string key selects the central pane and starts on the record screen.
    var mockCurrentScreen by remember { mutableStateOf("record") }
    var showSettings by remember { mutableStateOf(false) }
    var showWorkspaces by remember { mutableStateOf(false) }
    var showPaywall by remember { mutableStateOf(false) }
    val plansRequested by guestController.plansCta.collectAsState()
    // Opens the plans overlay whenever the guest controller asks for it.
    LaunchedEffect(plansRequested) {
        // A false value never closes the overlay; only the close button does that.
        if (plansRequested) {
            showPaywall = true
        }
    }

    // A missing account counts as not Pro, which hides keywords and holds back the paid tour.
    val isPro = account != null && account.plan != PlanTier.FREE

    val tourRegistry = rememberEntryRegistry()

    // Both tours share one registry. A tour advances on its own only when no preparation, request,
    // plans overlay or settings sheet is in progress.
    val recordTour = rememberTourController(
        tourKey = "record_v1",
        autoStart = true,
        autoAdvance = mockCurrentScreen == "record" && !mainState.isPreparingEnvironment && !isLoadingAnyRequest && !showPaywall && !showSettings,
        registry = tourRegistry
    )
    // The paid-features tour can advance only for Pro users.
    val paidTour = rememberTourController(
        tourKey = "paid_features_v1",
        autoStart = true,
        autoAdvance = isPro && !mainState.isPreparingEnvironment && !isLoadingAnyRequest && !showPaywall && !showSettings,
        registry = tourRegistry
    )

    val authService: AuthService = koinInject()
    val refreshTick = LocalWindowInfo.current
    // The effect restarts when the window info or the user changes and does nothing without a
    // user. snapshotFlow also emits the current focus state, so an already focused window triggers
    // a refresh right away.
    LaunchedEffect(refreshTick, user) {
        if (user == null) return@LaunchedEffect
        snapshotFlow { refreshTick.isWindowFocused }.collect { focused ->
            if (focused) authService.refreshUser()
        }
    }

    var isRefreshingPermissions by remember { mutableStateOf(false) }

    // This polls for a plan change after the user asks to refresh permissions. The plan and
    // entitled plan are recorded first, one refresh is attempted with any failure swallowed, and
    // then up to 30 rounds of 3000 ms each (90 s) request another refresh. Every exit path resets
    // the flag, so the button can start the polling again.
    LaunchedEffect(isRefreshingPermissions) {
        if (!isRefreshingPermissions) return@LaunchedEffect
        val currentUser = authService.observeUser().value
        val previousPlan = currentUser?.plan
        val previousEntitledPlan = currentUser?.entitledPlan

        // A null user after the refresh counts as unchanged, so polling continues.
        fun hasPlanChanged(): Boolean {
            val refreshed = authService.observeUser().value ?: return false
            return refreshed.plan != previousPlan || refreshed.entitledPlan != previousEntitledPlan
        }

        runCatching { authService.refreshUser() }
        if (hasPlanChanged()) {
            isRefreshingPermissions = false
            return@LaunchedEffect
        }
        repeat(30) { // Max 90 seconds of polling
            delay(3000)
            authService.requestUserRefresh()
            if (hasPlanChanged()) {
                isRefreshingPermissions = false
                return@LaunchedEffect
            }
        }
        isRefreshingPermissions = false
    }

    // LocalDefaultAction opens the plans overlay only inside this provider; elsewhere it falls
    // back to the empty default.
    CompositionLocalProvider(
        LocalDefaultAction provides { showPaywall = true },
        LocalEntryRegistry provides tourRegistry
    ) {
    Scaffold(
        modifier = Modifier.fillMaxWidth(),
        snackbarHost = { SnackbarHost(mainSnackbarHostState) }
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxWidth().padding(innerPadding)) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.background
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.fillMaxWidth()) {
                    val navGuestController: GuestSessionController = koinInject()
                    // Navigation is disabled while the environment is preparing or a request is
                    // pending. The badge and drawer modifiers register the anchors that the two
                    // tours highlight.
                    NavigationDrawer(
                        selectedKey = mockCurrentScreen,
                        onNavigate = { screenId -> mockCurrentScreen = screenId },
                        isEnabled = !mainState.isPreparingEnvironment && !isLoadingAnyRequest,
                        profile = user,
                        account = account,
                        onWorkspaceClick = { showWorkspaces = true },
                        isGuest = isGuestMode,
                        showKeywords = isPro,
                        onSignIn = { navGuestController.onSignupClicked("nav_footer") },
                        badges = mapOf(
                            "history" to Modifier.tourSurface(recordTour, "history"),
                            "keywords" to Modifier.tourSurface(paidTour, "keywords")
                        ),
                        modifier = Modifier.tourSurface(paidTour, "workspace")
                    )
                    // Switch root Views based on mockCurrentScreen
                    Box(modifier = Modifier.weight(1f)) {
                        // Any unknown key falls back to the record sheet. Guests see history in
                        // place of the profile, and users who are not Pro see history in place of
                        // keywords.
                        when (mockCurrentScreen) {
                            "record" -> RecordSheet(
                                recordingViewModel = recordingViewModel,
                                keywordViewModel = keywordViewModel,
                                onTestSystemAudio = { showTestSysDialog = true },
                                onTestMicrophone = { showTestMicDialog = true },
                                tourController = recordTour
                            )
                            "profile" -> {
                                if (isGuestMode) {
                                    HistoryScreen()
                                } else {
                                    ProfileScreen()
                                }
                            }
                            "keywords" -> {
                                if (!isPro) {
                                    HistoryScreen()
                                } else {
                                    KeywordsScreen()
                                }
                            }
                            "history" -> HistoryScreen()
                            "settings" -> SettingsScreen(
                                onModelSelectionClick = { mockCurrentScreen = "model_selection" }
                            )
                            "model_selection" -> ModelSelectionScreen(
                                onBack = { mockCurrentScreen = "settings" },
                                showNavigationIcon = true
                            )
                            else -> RecordSheet(
                                recordingViewModel = recordingViewModel,
                                keywordViewModel = keywordViewModel,
                                onTestSystemAudio = { showTestSysDialog = true },
                                onTestMicrophone = { showTestMicDialog = true },
                                tourController = recordTour
                            )
                        }
                    }
                }
                }
            }

            // The cancel sheet and the workspace manager are composed only for signed-in users,
            // never in guest mode.
            if (user != null) {
                CancelSheetOverlay(show = showSettings, onDismiss = { showSettings = false })
                if (showWorkspaces) WorkspaceManagerDialog(onDismiss = { showWorkspaces = false })
            }

            // The overlay fills the screen and slides in from its full width on the right, fading
            // as it moves.
            AnimatedVisibility(
                visible = showPaywall,
                modifier = Modifier.fillMaxSize(),
                enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
                exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut()
            ) {
                TrialOfferSection(
                    tier = account?.plan,
                    onCloseClicked = {
                        showPaywall = false
                        guestController.dismissPlans()
                    },
                    onRefreshPermissionsClicked = { isRefreshingPermissions = true },
                    isGuest = isGuestMode,
                    onOpenPlansClicked = { guestController.requestSignupAndPlans("plans_checkout") }
                )
            }

            GuestOnlyBanner()

            // The tour overlays are composed last, so they are drawn above the content and above
            // the plans overlay.
            recordTour.tourOverlay(steps = RecordingTour.steps)
            paidTour.tourOverlay(steps = PaidFeaturesTour.steps)
            rememberTourRegistry(tourRegistry)
        }
    }
    }
}

/*
 * Builds the scrollable settings screen from the view model's uiState flow. It has sections for
 * keyword notifications, model selection, storage auto-send (only for signed-in users on a plan
 * other than FREE), summary languages, telemetry, about and update check, and troubleshooting.
 * Toggles and dropdowns never change state themselves: they dispatch SettingsAction values to the
 * view model, and the screen redraws when uiState emits again. A single SnackbarHostState, created
 * at the top, is passed down so every section's messages appear in the same Scaffold host.
 * Troubleshooting actions wipe local data or sign out and then end the process, and manual update
 * checks are rate-limited by a one-minute cooldown.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import java.awt.Desktop
import java.net.URI
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import garvozo.composeapp.generated.resources.*

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * The view model comes from Koin unless the caller passes one. onModelSelectionClick is only
 * invoked when no local processing is running, because ModelSelectionItem decides that.
 */
@Composable
fun SettingsScreen(
    viewModel: SummarySettingsViewModel = koinInject(),
    onModelSelectionClick: () -> Unit = {},
) {
    // collectAsState turns the view model's flow into Compose state, so each new SettingsState
    // recomposes the sections that read it.
    val state by viewModel.uiState.collectAsState()
    // Remembered so the same host survives recomposition. Every section that shows messages gets
    // this instance, so all snackbars share the one SnackbarHost in this Scaffold.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Resolved here in composable context because stringResource cannot be called from the plain
    // click lambda inside ModelSelectionItem.
    val swapBlockedMessage = stringResource(Res.string.settings_model_swap_blocked)

    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(padding)
                .padding(Dimens.padLarge)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(Res.string.settings_title),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineMedium,
            )

            Spacer(Modifier.height(Dimens.padLarge))

            EncryptionSection(snackbarHostState = snackbarHostState)

            SettingsCategory(title = stringResource(Res.string.settings_category_keywords)) {
                NotificationToggles(viewModel, state)
            }

            Spacer(Modifier.height(Dimens.padLarge))

            SettingsCategory(title = stringResource(Res.string.label_model_selection)) {
                ModelSelectionItem(
                    current = state,
                    scope = scope,
                    snackbarHostState = snackbarHostState,
                    swapBlockedMessage = swapBlockedMessage,
                    onClick = onModelSelectionClick,
                )
            }

            Spacer(Modifier.height(Dimens.padLarge))

            // The user is observed on every composition of the screen. A null user (signed out)
            // hides the storage section just as the FREE plan does, and so does its trailing
            // spacer.
            val authService = koinInject<AuthService>()
            val user = authService.observeUser().collectAsState().value
            if (user != null && user.plan != AccountPlan.FREE) {
                SettingsCategory(title = stringResource(Res.string.settings_category_storage)) {
                    AutoSendSection(viewModel, state)
                }
                Spacer(Modifier.height(Dimens.padLarge))
            }

            SettingsCategory(title = stringResource(Res.string.settings_category_summary_language)) {
                LanguageSection(viewModel, state)
            }

            Spacer(Modifier.height(Dimens.padLarge))

            SettingsCategory(title = stringResource(Res.string.settings_category_diagnostics)) {
                DiagnosticsSection(viewModel, state)
            }
            // This caption sits outside the diagnostics card, directly under it, with the same
            // start and end padding as the category titles.
            Column(
                modifier = Modifier.padding(
                    start = Dimens.padMedium,
                    top = Dimens.padSmall,
                    end = Dimens.padMedium,
                ),
                verticalArrangement = Arrangement.spacedBy(Dimens.padSmall),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(Res.string.settings_telemetry_description),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = stringResource(Res.string.settings_telemetry_privacy_link),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall.copy(textDecoration = TextDecoration.Underline),
                    modifier = Modifier.clickable { openPrivacyPolicy() },
                )
            }

            Spacer(Modifier.height(Dimens.padLarge))

            AboutSection(snackbarHostState = snackbarHostState)

            Spacer(Modifier.height(Dimens.padLarge))

            TroubleshootingSection(snackbarHostState = snackbarHostState)
        }
    }
}

/**
 * Each of the four actions only sets its own remembered flag. The destructive work runs from that
 * flag's confirmation dialog, so nothing is deleted on the first click.
 */
@Composable
private fun TroubleshootingSection(
    snackbarHostState: SnackbarHostState,
) {
    val authService = koinInject<AuthService>()
    val settingsStore = koinInject<SettingsStore>()
    val scope = rememberCoroutineScope()
    // Resolved up front because it is used inside the non-composable onConfirm lambdas below.
    val failedMessage = stringResource(Res.string.troubleshooting_action_failed)
    var showReinstallDialog by remember { mutableStateOf(false) }
    var showRemoveModelsDialog by remember { mutableStateOf(false) }
    var showResetDialog by remember { mutableStateOf(false) }
    var showSignOutDialog by remember { mutableStateOf(false) }

    SettingsCategory(title = stringResource(Res.string.settings_category_troubleshooting)) {
        SettingsActionItem(
            title = stringResource(Res.string.troubleshooting_reinstall_local_engine),
            supportingText = stringResource(Res.string.troubleshooting_reinstall_local_engine_desc),
            icon = Icons.Default.Build,
            onClick = { showReinstallDialog = true },
        )

        SettingsActionItem(
            title = stringResource(Res.string.troubleshooting_remove_models),
            supportingText = stringResource(Res.string.troubleshooting_remove_models_desc),
            icon = Icons.Default.DeleteSweep,
            onClick = { showRemoveModelsDialog = true },
        )

        SettingsActionItem(
            title = stringResource(Res.string.troubleshooting_reset_settings),
            supportingText = stringResource(Res.string.troubleshooting_reset_settings_desc),
            icon = Icons.Default.RestartAlt,
            onClick = { showResetDialog = true },
        )

        SettingsActionItem(
            title = stringResource(Res.string.troubleshooting_signout_clear),
            supportingText = stringResource(Res.string.troubleshooting_signout_clear_desc),
            icon = Icons.AutoMirrored.Filled.Logout,
            onClick = { showSignOutDialog = true },
        )
    }

    // A dialog shows only while its flag is true. Both dismiss and confirm clear the flag first,
    // so the dialog closes even when the action then fails.
    if (showReinstallDialog) {
        AlertDialog(
            title = stringResource(Res.string.troubleshooting_reinstall_local_engine),
            text = stringResource(Res.string.troubleshooting_restart_message),
            severity = Severity.Warning,
            onDismiss = { showReinstallDialog = false },
            onConfirm = {
                showReinstallDialog = false
                // On success the app quits; otherwise the failure is reported.
                if (StorageCleaner.clearLocalEngine()) {
                    // exitProcess ends the JVM right away with status 0, so nothing after this
                    // line runs. The success path therefore never shows a message.
                    kotlin.system.exitProcess(0)
                } else {
                    // showSnackbar is a suspend call, so it runs in the remembered scope instead
                    // of the click callback.
                    scope.launch { snackbarHostState.showSnackbar(failedMessage) }
                }
            },
            confirmLabel = stringResource(Res.string.troubleshooting_confirm),
            dismissLabel = stringResource(Res.string.troubleshooting_cancel),
        )
    }

    // Same pattern as the engine reinstall: the model files are cleared, the app quits on success,
    // and a failure shows the shared message.
    if (showRemoveModelsDialog) {
        AlertDialog(
            title = stringResource(Res.string.troubleshooting_remove_models),
            text = stringResource(Res.string.troubleshooting_restart_message),
            severity = Severity.Warning,
            onDismiss = { showRemoveModelsDialog = false },
            onConfirm = {
                showRemoveModelsDialog = false
                if (StorageCleaner.clearModelFiles()) {
                    kotlin.system.exitProcess(0)
                } else {
                    scope.launch { snackbarHostState.showSnackbar(failedMessage) }
                }
            },
            confirmLabel = stringResource(Res.string.troubleshooting_confirm),
            dismissLabel = stringResource(Res.string.troubleshooting_cancel),
        )
    }

    // Same pattern again, using the settings files cleaner.
    if (showResetDialog) {
        AlertDialog(
            title = stringResource(Res.string.troubleshooting_reset_settings),
            text = stringResource(Res.string.troubleshooting_restart_message),
            severity = Severity.Warning,
            onDismiss = { showResetDialog = false },
            onConfirm = {
                showResetDialog = false
                if (StorageCleaner.clearSettingsFiles()) {
                    kotlin.system.exitProcess(0)
                } else {
                    scope.launch { snackbarHostState.showSnackbar(failedMessage) }
                }
            },
            confirmLabel = stringResource(Res.string.troubleshooting_confirm),
            dismissLabel = stringResource(Res.string.troubleshooting_cancel),
        )
    }

    if (showSignOutDialog) {
        AlertDialog(
            title = stringResource(Res.string.troubleshooting_signout_clear),
            text = stringResource(Res.string.troubleshooting_restart_message),
            severity = Severity.Warning,
            onDismiss = { showSignOutDialog = false },
            onConfirm = {
                showSignOutDialog = false
                scope.launch {
                    authService.signOut()
                    // The sign-out's cache clear is done here, before the app quits under it.
                    settingsStore.clearCache()
                    // The dialog says the app restarts: the local data goes and the app quits.
                    exitAppCoroutine(authService)
                }
            },
            confirmLabel = stringResource(Res.string.troubleshooting_confirm),
            dismissLabel = stringResource(Res.string.troubleshooting_cancel),
        )
    }
}

/**
 * The version line reads the jpackage.app-version system property; when it is unset, orEmpty shows
 * an empty line. The trailing slot offers a manual update check that is limited by a cooldown.
 */
@Composable
private fun AboutSection(
    snackbarHostState: SnackbarHostState,
) {
    val scope = rememberCoroutineScope()
    val settingsStore = koinInject<SettingsStore>()
    val serviceStarter = koinInject<ServiceStarter>()
    var isChecking by remember { mutableStateOf(false) }
    // This is a snapshot of the wall clock, not a live value. It is refreshed only by the ticking
    // loop below and after a check finishes, and every cooldown calculation uses it.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    // It starts as null until the store emits. Null is treated as 0 below, which puts any
    // realistic current time far past the cooldown.
    val lastCheckTime by settingsStore.lastUpdateCheckAt.collectAsState(null)
    val cooldownMs = 60_000L

    // Ticks once a second until the update-check cooldown has passed.
    LaunchedEffect(lastCheckTime) {
        // Keyed on lastCheckTime, so a new stored check time cancels and restarts the loop.
        // Example: lastCheck 100_000 and now 130_000 give elapsed 30_000, so it sleeps and
        // refreshes now, about 30 times, until elapsed reaches 60_000 and the loop exits.
        while (true) {
            val elapsed = now - (lastCheckTime ?: 0L)
            if (elapsed >= cooldownMs) break
            delay(1000L)
            now = System.currentTimeMillis()
        }
    }

    // Example: lastCheck 100_000 and now 130_500 give 100_000 + 60_000 - 130_500 = 29_500 ms. Once
    // past the deadline the result would be negative, and it is clamped to 0.
    val cooldownRemaining = ((lastCheckTime ?: 0L) + cooldownMs - now).coerceAtLeast(0L)
    val inCooldown = cooldownRemaining > 0
    val upToDateMsg = stringResource(Res.string.settings_about_up_to_date)
    val updateAvailableMsg = stringResource(Res.string.settings_about_update_available)
    val checkFailedMsg = stringResource(Res.string.settings_about_check_failed)
    val cooldownFormat = stringResource(Res.string.settings_about_cooldown)

    SettingsCategory(title = stringResource(Res.string.settings_category_about)) {
        ListItem(
            headlineContent = { Text(stringResource(Res.string.settings_about_version)) },
            supportingContent = { Text(System.getProperty("jpackage.app-version").orEmpty()) },
            leadingContent = { ActionItemIcon(Icons.Default.Info) },
            trailingContent = {
                when {
                    // Branch order matters. Windows always gets an empty slot, even during a
                    // cooldown. A running check shows the spinner before the cooldown is
                    // considered, and the button appears only when neither applies.
                    OsDetector.isWindows -> { }
                    isChecking -> CircularProgressIndicator(
                        modifier = Modifier.width(20.dp).height(20.dp),
                        strokeWidth = 2.dp,
                    )
                    inCooldown -> Text(
                        text = cooldownFormat.format(((cooldownRemaining + 999) / 1000).toInt()),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    else -> TextButton(
                        onClick = {
                            isChecking = true
                            scope.launch {
                                // Each outcome shows its own message. showSnackbar suspends until
                                // the snackbar is dismissed or times out, so the spinner stays up
                                // for that whole time.
                                when (serviceStarter.checkForUpdate()) {
                                    is ServiceStarter.UpdateCheckOutcome.Available ->
                                        snackbarHostState.showSnackbar(updateAvailableMsg)
                                    is ServiceStarter.UpdateCheckOutcome.UpToDate ->
                                        snackbarHostState.showSnackbar(upToDateMsg)
                                    is ServiceStarter.UpdateCheckOutcome.Failed ->
                                        snackbarHostState.showSnackbar(checkFailedMsg)
                                }
                                // Nothing in this composable writes lastUpdateCheckAt. The
                                // cooldown starts only if that stored value changes; refreshing
                                // now just keeps the remaining-time math current.
                                now = System.currentTimeMillis()
                                isChecking = false
                            }
                        },
                    ) {
                        Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
                    }
                }
            },
        )
    }
}

/**
 * The check reads the isProcessingLocal value captured at the last recomposition. While it is
 * true, the click shows the blocked message instead of calling onClick.
 */
@Composable
private fun ModelSelectionItem(
    current: SettingsState,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    swapBlockedMessage: String,
    onClick: () -> Unit,
) {
    ListItem(
        headlineContent = { ItemHeadline(stringResource(Res.string.label_model_selection)) },
        leadingContent = { ActionItemIcon(Icons.Default.Settings) },
        modifier = Modifier.clickable {
            if (current.isProcessingLocal) {
                scope.launch { snackbarHostState.showSnackbar(swapBlockedMessage) }
            } else {
                onClick()
            }
        },
    )
}

/**
 * The title sits above an elevated full-width card, and the content lambda's items are stacked in
 * a Column inside that card.
 */
@Composable
fun SettingsCategory(
    title: String,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(
                start = Dimens.padMedium,
                bottom = Dimens.padSmall,
            ),
        )
        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
            Column {
                content()
            }
        }
    }
}

@Composable
private fun ItemTitle(text: String) = Text(text)

@Composable
private fun ItemSupportingText(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
private fun ItemHeadline(text: String) = Text(text)

@Composable
private fun DropdownHeadline(text: String) = Text(text)

/**
 * The icon is decorative, with no content description, and is tinted with the theme's primary
 * color.
 */
@Composable
private fun ActionItemIcon(icon: ImageVector) = Icon(
    imageVector = icon,
    contentDescription = null,
    tint = MaterialTheme.colorScheme.primary,
)

/**
 * The whole row is the click target, not only the icon or title.
 */
@Composable
private fun SettingsActionItem(
    title: String,
    supportingText: String,
    icon: ImageVector,
    onClick: () -> Unit,
) {
    ListItem(
        headlineContent = { ItemTitle(title) },
        supportingContent = { ItemSupportingText(supportingText) },
        leadingContent = { ActionItemIcon(icon) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/**
 * Stateless: the switch shows whatever checked the caller passes, and flips only after the
 * caller's state changes in response to onCheckedChange.
 */
@Composable
fun SettingsToggleItem(
    title: String,
    icon: ImageVector,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    ListItem(
        headlineContent = { ItemHeadline(title) },
        leadingContent = { ActionItemIcon(icon) },
        trailingContent = { ToggleSwitch(checked = checked, onCheckedChange = onCheckedChange) },
    )
}

@Composable
private fun ToggleSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Switch(checked = checked, onCheckedChange = onCheckedChange)
}

@Composable
fun SettingsDropdownItem(
    title: String,
    options: List<LanguageUiModel>,
    selectedValue: String?,
    onSelectionChange: (String?) -> Unit,
) {
    ListItem(
        headlineContent = { DropdownHeadline(title) },
        trailingContent = {
            LanguageDropdown(
                options = options,
                selectedValue = selectedValue,
                onSelectionChange = onSelectionChange,
            )
        },
    )
}

@Composable
private fun LanguageDropdown(
    options: List<LanguageUiModel>,
    selectedValue: String?,
    onSelectionChange: (String?) -> Unit,
) {
    // A null selectedValue matches an option whose code is null, because == treats two nulls as
    // equal. Example: with codes [null, "en"] and selectedValue "de", nothing matches, so the
    // first option is shown. An empty list gives null.
    val selected = options.firstOrNull { it.code == selectedValue } ?: options.firstOrNull()
    val systemLabel = stringResource(Res.string.system_language_option)

    SelectionDropdown(
        label = "",
        items = options,
        selectedItem = selected,
        onItemSelected = { option -> onSelectionChange(option.code) },
        itemLabel = { option ->
            when (option.code) {
                // An option with a null code is labelled by inserting its displayName into the
                // system-language format string. Every other option shows its displayName as is.
                null -> systemLabel.format(option.displayName)
                else -> option.displayName
            }
        },
        modifier = Modifier.width(200.dp),
    )
}

/**
 * Each switch dispatches the new checked value, and the view model's next state drives what the
 * switch shows.
 */
@Composable
private fun NotificationToggles(
    viewModel: SummarySettingsViewModel,
    state: SettingsState,
) {
    SettingsToggleItem(
        title = stringResource(Res.string.settings_enable_notifications),
        icon = Icons.Outlined.Notifications,
        checked = state.keywordNotificationsEnabled,
        onCheckedChange = { viewModel.dispatch(SettingsAction.ToggleKeywordNotifications(it)) },
    )
    SettingsToggleItem(
        title = stringResource(Res.string.settings_enable_sound),
        icon = Icons.AutoMirrored.Filled.VolumeUp,
        checked = state.keywordSoundEnabled,
        onCheckedChange = { viewModel.dispatch(SettingsAction.ToggleKeywordSound(it)) },
    )
}

@Composable
private fun AutoSendSection(viewModel: SummarySettingsViewModel, state: SettingsState) {
    SettingsToggleItem(
        title = stringResource(Res.string.settings_auto_send_toggle),
        icon = Icons.Default.CloudUpload,
        checked = state.autoSendRecordings,
        onCheckedChange = { viewModel.dispatch(SettingsAction.ToggleAutoSendRecordings(it)) },
    )
    // The hint is shown only while auto-send is off, and it disappears as soon as the state
    // reports it on.
    if (!state.autoSendRecordings) {
        Text(
            text = stringResource(Res.string.settings_auto_send_off_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(horizontal = Dimens.padLarge, vertical = Dimens.padTiny),
        )
    }
}

@Composable
private fun LanguageSection(
    viewModel: SummarySettingsViewModel,
    state: SettingsState,
) {
    // Both dropdowns draw from the same language list but store their selections in separate state
    // fields.
    val languages = state.languageUiModels
    SettingsDropdownItem(
        title = stringResource(Res.string.settings_context_summary_language),
        options = languages,
        selectedValue = state.contextSummaryLanguage,
        onSelectionChange = { viewModel.dispatch(SettingsAction.SetContextSummaryLanguage(it)) },
    )
    SettingsDropdownItem(
        title = stringResource(Res.string.settings_final_summary_language),
        options = languages,
        selectedValue = state.finalSummaryLanguage,
        onSelectionChange = { viewModel.dispatch(SettingsAction.SetFinalSummaryLanguage(it)) },
    )
    // The offline row appears only when state reports an error. Retry is disabled while isLoading
    // is true, so repeated clicks cannot queue overlapping reloads.
    if (state.hasError) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.padLarge, vertical = Dimens.padTiny),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Outlined.CloudOff,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSize),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(Dimens.padTiny))
            Text(
                text = stringResource(Res.string.settings_languages_offline),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            TextButton(
                onClick = { viewModel.dispatch(SettingsAction.RetryLoadLanguages) },
                enabled = !state.isLoading,
            ) {
                Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
            }
        }
    }
}

@Composable
private fun DiagnosticsSection(
    viewModel: SummarySettingsViewModel,
    state: SettingsState,
) {
    // The switch reflects state.telemetryEnabled and dispatches the new value. The explanatory
    // caption and privacy link are drawn by SettingsScreen, not here.
    SettingsToggleItem(
        title = stringResource(Res.string.settings_telemetry_toggle),
        icon = Icons.Default.Analytics,
        checked = state.telemetryEnabled,
        onCheckedChange = { viewModel.dispatch(SettingsAction.ToggleTelemetry(it)) },
    )
}

/**
 * Any default locale whose language is Portuguese gets the pt-BR page, whatever its region; every
 * other locale gets the English page. runCatching discards failures such as Desktop being
 * unsupported, so the call simply does nothing.
 */
private fun openPrivacyPolicy() {
    val lang = if (Locale.getDefault().language == "pt") "pt-BR" else "en"
    runCatching { Desktop.getDesktop().browse(URI("https://product.example/$lang/privacy/")) }
}

/*
 * Renders the account profile screen: once an account is available it shows two columns, with the
 * avatar, e-mail and logout on the left and a plan card with credits, subscription notices and
 * billing buttons on the right; otherwise it shows a retry view on error or a loading spinner.
 * ProfileScreen gets the auth and billing services from Koin and collects three auth flows into
 * Compose state. It passes plain values and callbacks down to the private composables. A single
 * busy flag disables the payment and plan-change buttons while a billing coroutine runs. That flag
 * is held in a MutableState that is also handed to the billing launchers. Launcher failures appear
 * in a shared snackbar host drawn over the bottom of the screen.
 */
package app.ui

import ai.garvozo.auth.UserAccountDto
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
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
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues
import java.time.Instant
import kotlinx.coroutines.launch
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_browser_open_failed
import garvozo.composeapp.generated.resources.action_copy_link
import garvozo.composeapp.generated.resources.link_copied_to_clipboard
import garvozo.composeapp.generated.resources.profile_title
import garvozo.composeapp.generated.resources.profile_credits_free_tagline
import garvozo.composeapp.generated.resources.profile_credits_upgrade_title
import garvozo.composeapp.generated.resources.profile_credits_estimate_batch
import garvozo.composeapp.generated.resources.profile_credits_estimate_realtime
import garvozo.composeapp.generated.resources.profile_credits_estimate_docs
import garvozo.composeapp.generated.resources.profile_credits_estimate_summaries
import garvozo.composeapp.generated.resources.profile_credits_unlimited
import garvozo.composeapp.generated.resources.profile_credits_value_fmt
import garvozo.composeapp.generated.resources.profile_credits_label
import garvozo.composeapp.generated.resources.profile_credits_estimate_label
import garvozo.composeapp.generated.resources.profile_credits_renews_today
import garvozo.composeapp.generated.resources.profile_credits_renews_in_days
import garvozo.composeapp.generated.resources.profile_credits_trial_ends_today
import garvozo.composeapp.generated.resources.profile_credits_trial_ends_in_days
import garvozo.composeapp.generated.resources.profile_credits_access_ends_today
import garvozo.composeapp.generated.resources.profile_credits_access_ends_in_days
import garvozo.composeapp.generated.resources.profile_subscription_canceled
import garvozo.composeapp.generated.resources.profile_subscription_past_due
import garvozo.composeapp.generated.resources.profile_plan_pending_change
import garvozo.composeapp.generated.resources.profile_plan_label
import garvozo.composeapp.generated.resources.dialog_logout_title
import garvozo.composeapp.generated.resources.dialog_logout_message
import garvozo.composeapp.generated.resources.dialog_logout_confirm
import garvozo.composeapp.generated.resources.label_email
import garvozo.composeapp.generated.resources.placeholder_na
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import app.ui.AccountScreens.LogoutRow
import app.ui.AccountScreens.ManageSubscriptionText
import app.ui.AccountScreens.PlansButtonText
import app.ui.AccountScreens.UpdatePaymentText

/**
 * Owns all mutable state of the screen; the private composables below only read the values and
 * callbacks it passes down.
 */
@Composable
fun ProfileScreen() {
    val auth: AuthService = koinInject()
    val billing: BillingApi = koinInject()
    val scope = rememberCoroutineScope()
    // Before the events flow emits, the initial Initializing value makes profile null, so the
    // e-mail shows the not-available placeholder until an Authenticated state arrives.
    val state by auth.observeEvents().collectAsState(initial = AuthState.Initializing)
    val profile = (state as? AuthState.Authenticated)?.session?.user
    // Only this value decides whether the account content or the loading/error branch is shown;
    // the event state above does not.
    val user by auth.observeUser().collectAsState()
    var showLogout by remember { mutableStateOf(false) }
    // Kept as a raw MutableState, not only a delegate, so the same holder can be passed to both
    // launchers; the busy delegate below reads and writes it.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    // Passed into PlanCard as the handler for the plans button, which busy never disables.
    val defaultAction = LocalDefaultAction.current
    val snackbar = remember { SnackbarHostState() }
    val clipboard = LocalClipboardManager.current
    // Resolved here during composition because stringResource is composable and cannot be called
    // from the coroutine handlers below.
    val failedMsg = stringResource(Res.string.error_browser_open_failed)
    val copyLabel = stringResource(Res.string.action_copy_link)
    val copiedMsg = stringResource(Res.string.link_copied_to_clipboard)
    fun openLogoutDialog() { showLogout = true }
    fun closeLogoutDialog() { showLogout = false }
    
    // Sets busy before launching so the payment button disables in the same pass. The finally
    // block clears it whether the launcher returns or throws. Any throwable becomes a snackbar
    // with the failure message, the copy-link action label and a dismiss action.
    fun openCheckout() {
        busy = true
        scope.launch {
            try {
                CheckoutLauncher(billing, snackbar, failedMsg, copyLabel, clipboard, copiedMsg, busyState).launch()
            } catch (_: Throwable) {
                snackbar.showSnackbar(failedMsg, copyLabel, true)
            } finally {
                busy = false
            }
        }
    }

    // Same flow as openCheckout; both open the billing portal.
    fun openPlanChange() {
        busy = true
        scope.launch {
            try {
                PlanChangeLauncher(billing, snackbar, failedMsg, copyLabel, clipboard, copiedMsg, busyState).launch()
            } catch (_: Throwable) {
                snackbar.showSnackbar(failedMsg, copyLabel, true)
            } finally {
                busy = false
            }
        }
    }

    // Keyed on Unit, so clearSession runs once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) {
        auth.clearSession()
    }

    val windowInfo = LocalWindowInfo.current

    // snapshotFlow emits the current focus value first and then each change. clearSession
    // therefore runs on every regain of focus, and also at start if the window is already focused,
    // on top of the call above. The effect restarts if the window info object changes.
    LaunchedEffect(windowInfo) {
        snapshotFlow { windowInfo.isWindowFocused }
            .collect { isFocused ->
                if (isFocused) {
                    auth.clearSession()
                }
            }
    }

    // Consulted only when no user is present, to choose between the retry view and the spinner.
    val loadState by auth.observeState().collectAsState()

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().padding(Dimens.spacingXl)) {
        Text(
            text = stringResource(Res.string.profile_title),
            style = LocalExtendedTypography.current.sectionTitle
        )
        Spacer(modifier = Modifier.height(Dimens.spacingLg))

        // Copied to a local val so the null check can smart-cast it; a delegated property like
        // user cannot be smart-cast.
        val u = user
        if (u != null) {
            // Weights 0.4 and 0.6 split the width left after the spacedBy gap, so the plan card
            // gets the larger column.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spacingXl)
            ) {
                // LEFT SIDE: Avatar, Email, and Logout
                Column(
                    modifier = Modifier
                        .weight(0.4f)
                        .fillMaxHeight(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The avatar gets the account's displayName, or the session e-mail when
                    // displayName is null; both may be null before authentication completes.
                    AvatarImage.Avatar(
                        context = u.avatarUrl,
                        email = u.displayName ?: profile?.email,
                        size = 100.dp,
                        textStyle = MaterialTheme.typography.displayMedium
                    )
                    Spacer(modifier = Modifier.height(Dimens.spacingLg))
                    
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.medium,
                        color = AppColors.themeColor3
                    ) {
                        EmailSection(profile)
                    }
                    
                    // This weighted spacer takes all leftover height in the column and pushes the
                    // logout button to the bottom edge.
                    Spacer(modifier = Modifier.weight(1f))
                    
                    // Only opens the confirmation dialog; the sign-out itself happens in the
                    // dialog's confirm handler.
                    OutlinedButton(
                        onClick = { openLogoutDialog() },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colorScheme.error
                        ),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.3f))
                    ) {
                        LogoutRow()
                    }
                }

                // RIGHT SIDE: Plan Subscription
                Column(
                    modifier = Modifier
                        .weight(0.6f)
                        .fillMaxHeight(),
                    horizontalAlignment = Alignment.Start
                ) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.medium,
                        color = AppColors.themeColor3
                    ) {
                        // Receives the delegated user rather than u; both hold the same value
                        // within this composition, and PlanCard needs it to be non-null.
                        PlanCard(
                            user, busy, defaultAction, { openCheckout() }, { openPlanChange() }
                        )
                    }
                }
            }
        } else {
            // An AuthState2.Error load state shows the retry view; every other state shows the
            // spinner.
            val errorState = loadState as? AuthState2.Error
            if (errorState != null) {
                // Retry calls the same clearSession that runs at start and on focus.
                OfflineErrorContent(onRetry = { auth.clearSession() })
            } else {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
        }
        }

        // Placed after the content column inside the Box, so the dialog layers above it.
        if (showLogout) {
            AlertDialog(
                title = stringResource(Res.string.dialog_logout_title),
                text = stringResource(Res.string.dialog_logout_message),
                severity = Severity.Warning,
                onDismiss = { closeLogoutDialog() },
                onConfirm = { 
                    closeLogoutDialog()
                    scope.launch { auth.signOut() }
                },
                confirmLabel = stringResource(Res.string.dialog_logout_confirm)
            )
        }

        // Declared last in the Box, so snackbars from either billing handler draw on top of the
        // content, anchored bottom-center.
        SnackbarHost(
            hostState = snackbar,
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
}

/**
 * Shows a label over a value. When onAction is given, the whole row becomes clickable and the
 * trailing icon appears; without it, icon is ignored.
 */
@Composable
internal fun InfoRow(label: String, value: String, icon: ImageVector, onAction: (() -> Unit)? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onAction != null) Modifier.clickable { onAction() } else Modifier)
            .padding(vertical = Dimens.spacingSm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                text = value,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
        if (onAction != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSizeLg),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}

/**
 * Picks the credit view by tier: FREE shows upgrade estimates, and every other tier, PRO and TEAM
 * included, shows the usage meter.
 */
@Composable
private fun PlanSection(u: UserAccountDto) {
    if (u.plan == PlanTier.FREE) {
        CreditEstimatesSection(u)
    } else {
        CreditMeterSection(u)
    }
}

/**
 * The tagline always shows. The heading and the four estimate lines appear only when
 * upgradeEstimates is non-null, so a free user without estimates sees the tagline alone.
 */
@Composable
private fun CreditEstimatesSection(u: UserAccountDto) {
    val est = u.upgradeEstimates
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = stringResource(Res.string.profile_credits_free_tagline),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(modifier = Modifier.height(Dimens.spacingMd))
        if (est != null) {
            Text(
                text = stringResource(Res.string.profile_credits_upgrade_title),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface
            )
            Spacer(modifier = Modifier.height(Dimens.spacingXs))
            featureItem(Icons.Default.CloudUpload, stringResource(Res.string.profile_credits_estimate_batch, est.batch))
            featureItem(Icons.Default.Mic, stringResource(Res.string.profile_credits_estimate_realtime, est.realtime))
            // Docs and summaries share the AutoAwesome icon; only their text tells them apart.
            featureItem(Icons.Default.AutoAwesome, stringResource(Res.string.profile_credits_estimate_docs, est.docs))
            featureItem(Icons.Default.AutoAwesome, stringResource(Res.string.profile_credits_estimate_summaries, est.summaries))
        }
    }
}

/**
 * Stacks up to four parts: the credit count, a usage bar, the estimate lines and a renewal line.
 * The bar and the renewal line are optional.
 */
@Composable
private fun CreditMeterSection(u: UserAccountDto) {
    val credits = u.credits
    val estimates = u.estimates
    val end = credits.resetsAt
    val isUnlimited = credits.unlimited
    Column(modifier = Modifier.fillMaxWidth()) {
        // Row 1: Credits Count
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.AutoAwesome,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSizeLg),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.width(Dimens.spacingSm))
            Text(
                text = stringResource(Res.string.profile_credits_label),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            // For unlimited credits the remaining/total pair is not shown at all.
            Text(
                text = if (isUnlimited) stringResource(Res.string.profile_credits_unlimited)
                       else stringResource(Res.string.profile_credits_value_fmt, credits.remaining, credits.total),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
        
        Spacer(modifier = Modifier.height(Dimens.spacingSm))

        // Row 2: Progress Bar (Only if not unlimited and total > 0)
        if (!isUnlimited && credits.total > 0) {
            // progress is the used share, clamped to 0..1 so used above total or below zero cannot
            // overflow the bar. The total > 0 test above keeps this from dividing by zero.
            // Example: used 80 of total 100 gives 0.8.
            val progress = (credits.used.toFloat() / credits.total.toFloat()).coerceIn(0f, 1f)
            // The colour follows the used share: 0.8 exceeds 0.75 and turns tertiary, and 0.95
            // turns error. Exactly 0.75 or 0.9 stays in the lower band because both tests are
            // strict.
            val color = when {
                progress > 0.9f -> MaterialTheme.colorScheme.error
                progress > 0.75f -> MaterialTheme.colorScheme.tertiary
                else -> MaterialTheme.colorScheme.primary
            }
            // With used 80 of 100, the bar fills 0.2 of its width in the tertiary colour, so a
            // warning colour goes with a short bar.
            LinearProgressIndicator(
                // The bar shows the share that is still left
                progress = { 1f - progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.progressBarHeight)
                    .clip(CircleShape),
                color = color,
                trackColor = AppColors.themeColor29
            )
        }

        Spacer(modifier = Modifier.height(Dimens.spacingMd))
        
        // Row 3: Estimates List
        Text(
            text = stringResource(Res.string.profile_credits_estimate_label),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(modifier = Modifier.height(Dimens.spacingXs))
        // Unlike the free view, these estimates come from u.estimates with no null check, so all
        // four lines always show.
        featureItem(Icons.Default.CloudUpload, stringResource(Res.string.profile_credits_estimate_batch, estimates.batch))
        featureItem(Icons.Default.Mic, stringResource(Res.string.profile_credits_estimate_realtime, estimates.realtime))
        featureItem(Icons.Default.AutoAwesome, stringResource(Res.string.profile_credits_estimate_docs, estimates.docs))
        featureItem(Icons.Default.AutoAwesome, stringResource(Res.string.profile_credits_estimate_summaries, estimates.summaries))

        Spacer(modifier = Modifier.height(Dimens.spacingMd))

        // Row 4: Subscription Status & Renewal
        if (end != null) {
            // The renewal line appears only when credits.resetsAt is set, and daysUntil never
            // returns less than 0.
            val daysRemaining = daysUntil(end)
            val renewalState = renewalStateFor(u.isTrial, u.subscriptionStatus)
            
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The Refresh icon marks a renewal; a trial end and an access end share the
                // Schedule icon.
                Icon(
                    imageVector = if (renewalState == RenewalState.RENEWS) Icons.Default.Refresh else Icons.Default.Schedule,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.iconSizeSm),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
                )
                Spacer(modifier = Modifier.width(Dimens.spacingXs))

                val label = when (renewalState) {
                    RenewalState.RENEWS -> {
                        // daysRemaining is at least 0, so the today wording is chosen exactly at
                        // 0. That covers less than a full day left, an instant in the past and a
                        // string that fails to parse.
                        if (daysRemaining <= 0) stringResource(Res.string.profile_credits_renews_today)
                        else stringResource(Res.string.profile_credits_renews_in_days, daysRemaining)
                    }
                    RenewalState.TRIAL_ENDS -> {
                        if (daysRemaining <= 0) stringResource(Res.string.profile_credits_trial_ends_today)
                        else stringResource(Res.string.profile_credits_trial_ends_in_days, daysRemaining)
                    }
                    RenewalState.ACCESS_ENDS -> {
                        if (daysRemaining <= 0) stringResource(Res.string.profile_credits_access_ends_today)
                        else stringResource(Res.string.profile_credits_access_ends_in_days, daysRemaining)
                    }
                }

                Text(
                    text = label,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
                )
            }
        }
    }
}

/**
 * Shared icon-and-text line for both estimate lists; the icon uses the primary colour at 0.7 alpha
 * and has no content description.
 */
@Composable
internal fun featureItem(icon: ImageVector, text: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spacingXs), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(Dimens.iconSizeMd), tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.7f))
        Spacer(modifier = Modifier.width(Dimens.spacingSm))
        Text(text = text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
    }
}

// Whole days left until the given ISO-8601 instant; 0 when past or unparsable
private fun daysUntil(isoInstant: String): Int =
    try {
        // Text that Instant.parse rejects throws, and the catch below turns that into 0 instead of
        // failing composition.
        val seconds = Instant.parse(isoInstant).epochSecond - Instant.now().epochSecond
        // Integer division floors the result: 129600 seconds (36 hours) gives 1, and anything
        // under 86400 seconds gives 0.
        if (seconds <= 0L) 0 else (seconds / 86400).toInt()
    } catch (_: Throwable) {
        0
    }

/**
 * endDate is inserted into the localized cancel message as given; PlanCard passes it already cut
 * to ten characters, or a dash.
 */
@Composable
private fun CanceledBanner(endDate: String) {
    val msg = stringResource(Res.string.profile_subscription_canceled, endDate)
    Text(
        text = msg,
        modifier = Modifier.padding(Dimens.spacingSm),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
private fun PlanNameTitle(name: String) {
    Text(
        text = name,
        modifier = Modifier.padding(horizontal = Dimens.chipPaddingHorizontal, vertical = Dimens.spacingXs),
        fontWeight = FontWeight.ExtraBold,
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
private fun PendingChangeBanner(planName: String, effectiveDate: String) {
    // take(10) keeps at most the first ten characters, which for an ISO-8601 timestamp is its
    // calendar date; shorter strings pass through whole.
    val msg = stringResource(Res.string.profile_plan_pending_change, planName, effectiveDate.take(10))
    Text(
        text = msg,
        modifier = Modifier.padding(Dimens.spacingSm),
        color = MaterialTheme.colorScheme.onTertiaryContainer,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Shows the e-mail from the session profile, not from the account. No onAction is passed, so the
 * row is not clickable and its Person icon is never drawn.
 */
@Composable
private fun EmailSection(profile: UserProfile?) {
    Column(
        modifier = Modifier.padding(Dimens.spacingLg),
        verticalArrangement = Arrangement.spacedBy(Dimens.spacingSm)
    ) {
        InfoRow(
            label = stringResource(Res.string.label_email),
            value = profile?.email ?: stringResource(Res.string.placeholder_na),
            icon = Icons.Default.Person
        )
    }
}

/**
 * user is nullable in the signature, but PlanSection(user!!) requires it to be non-null. The safe
 * calls on user after that line therefore never meet null.
 */
@Composable
private fun PlanCard(
    user: UserAccountDto?,
    busy: Boolean,
    defaultAction: () -> Unit,
    onUpdatePayment: () -> Unit,
    onChangePlan: () -> Unit
) {
    Column(
        modifier = Modifier.padding(Dimens.spacingLg),
        verticalArrangement = Arrangement.spacedBy(Dimens.spacingMd)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(Res.string.profile_plan_label),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            // The plan name falls back from the plan definition's displayName, to the enum name of
            // plan, to an empty string.
            val planName = user?.planDefinition?.displayName ?: (user?.plan?.name ?: "")
            // PRO uses the primary colours and TEAM the secondary ones; FREE and any other tier
            // use secondaryContainer. Each content colour is matched to its background.
            Surface(shape = CircleShape, color = when (user?.plan) {
                    PlanTier.PRO -> MaterialTheme.colorScheme.primary
                    PlanTier.TEAM -> MaterialTheme.colorScheme.secondary
                    else -> MaterialTheme.colorScheme.secondaryContainer
                }, contentColor = when (user?.plan) {
                    PlanTier.PRO -> MaterialTheme.colorScheme.onPrimary
                    PlanTier.TEAM -> MaterialTheme.colorScheme.onSecondary
                    else -> MaterialTheme.colorScheme.onSecondaryContainer
                }) {
                PlanNameTitle(planName)
            }
        }
        PlanSection(user!!)
        HorizontalDivider(modifier = Modifier.padding(vertical = Dimens.spacingXs), color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))

        val status = user?.subscriptionStatus
        // Status is compared as exact uppercase strings; any other value, null included, shows
        // neither the cancel notice nor the past-due notice.
        if (status == "CANCELED") {
            // Cuts expiresAt to its first ten characters and shows a dash when it is null.
            val end = user?.expiresAt?.take(10) ?: "—"
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.35f),
            ) {
                CanceledBanner(end)
            }
        }
        if (status == "PAST_DUE") {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.35f),
            ) {
                Column(
                    modifier = Modifier.padding(Dimens.spacingSm),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spacingXs)
                ) {
                    Text(
                        text = stringResource(Res.string.profile_subscription_past_due),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // Runs openCheckout from ProfileScreen. It is disabled while busy, so a second
                    // billing coroutine cannot start until the first clears the flag.
                    TextButton(
                        onClick = { onUpdatePayment() },
                        enabled = !busy,
                        contentPadding = PaddingValues(horizontal = Dimens.spacingSm, vertical = 0.dp)
                    ) { UpdatePaymentText() }
                }
            }
        }

        val tier = user?.pendingPlan
        val pending = user?.pendingPlanEffectiveAt
        // The banner needs both the pending tier and its effective time; either one alone shows
        // nothing.
        if (tier != null && pending != null) {
            // Uses the pending plan's display name, falling back to the tier's enum name.
            val from = user?.pendingPlanDisplayName ?: tier.name
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.tertiaryContainer,
            ) {
                PendingChangeBanner(from, pending)
            }
        }

        Spacer(modifier = Modifier.height(Dimens.spacingXs))
        // Unlike the two billing buttons, this one is never disabled by busy; it runs the
        // LocalDefaultAction taken in ProfileScreen.
        Button(
            onClick = { defaultAction() },
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium
        ) { PlansButtonText() }

        // Hidden for FREE; for every other tier it calls openPlanChange and is disabled while
        // busy.
        if (user?.plan != PlanTier.FREE) {
            Spacer(modifier = Modifier.height(Dimens.spacingXs))
            OutlinedButton(
                onClick = { onChangePlan() },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
                shape = MaterialTheme.shapes.medium
            ) { ManageSubscriptionText() }
        }
    }
}

/*
 * Renders the plans screen as one scrolling column that fills the window. It gets PlanViewModel
 * and AuthService through dependency injection and starts plan loading once. Every view-model
 * event goes to a PlanEffectCollector, which turns it into snackbar messages built from localized
 * strings. Buttons only send PlanAction intents. The view-model state then decides which of the
 * three confirmation dialogs is open, and it disables action buttons while a request is in flight.
 * The current tier, the guest flag and the signed-in account decide which plan, subscription and
 * coupon controls appear.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.font.FontWeight
import garvozo.composeapp.generated.resources.*
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * The plans overlay (paywall): the trial offer, the plan catalog with checkout or plan change,
 * the subscription's cancel / reactivate / undo-scheduled-change buttons and the coupon field,
 * driven by [PlanViewModel]. Guests are sent to sign-up instead of checkout.
 */
@Composable
fun TrialOfferSection(
    tier: PlanTier?,
    onCloseClicked: () -> Unit,
    onRefreshPermissionsClicked: () -> Unit,
    isGuest: Boolean,
    onOpenPlansClicked: () -> Unit,
) {
    val viewModel = koinInject<PlanViewModel>()
    val state by viewModel.state.collectAsState()
    // The signed-in account, or null. It drives the pending-change, reactivate and cancel controls
    // further down.
    val account by koinInject<AuthService>().observeUser().collectAsState()
    // Remembered so the snackbar queue survives recomposition. The collector shows its messages on
    // this host, and the host is drawn at the bottom of the Box.
    val snackbar = remember { SnackbarHostState() }
    val clipboard = LocalClipboardManager.current
    val generic = stringResource(Res.string.plans_change_error_generic)
    // All messages are resolved here during composition, because stringResource is composable and
    // the collector's emit runs later inside a coroutine.
    val messages = PlanMessages(
        genericError = generic,
        noSubscriptionError = stringResource(Res.string.plans_change_error_no_subscription),
        notBillableError = stringResource(Res.string.plans_change_error_not_billable),
        samePlanError = stringResource(Res.string.plans_change_error_same_plan),
        pendingCancelSuccess = stringResource(Res.string.plans_pending_cancel_success),
        pendingCancelNothing = stringResource(Res.string.plans_pending_cancel_nothing),
        pendingCancelError = stringResource(Res.string.plans_pending_cancel_error),
        cancelSuccess = stringResource(Res.string.plans_cancel_subscription_success),
        effectiveDateTemplate = stringResource(Res.string.plans_cancel_subscription_success_dated),
        cancelNoSubError = stringResource(Res.string.plans_cancel_subscription_error_no_sub),
        cancelNotBillableError = stringResource(Res.string.plans_cancel_subscription_error_not_billable),
        reactivateSuccess = stringResource(Res.string.plans_reactivate_success),
        reactivateNothing = stringResource(Res.string.plans_reactivate_nothing),
        checkoutEmailRequired = stringResource(Res.string.plans_checkout_error_email_required),
        checkoutAlreadySubscribed = stringResource(Res.string.plans_checkout_error_already_subscribed),
        checkoutAccountConflict = stringResource(Res.string.plans_checkout_error_account_conflict),
    )
    // Rebuilt on every recomposition, so planLabels always maps plan types to the display names of
    // the most recently loaded entries.
    val collector = PlanEffectCollector(
        snackbarHostState = snackbar,
        messages = messages,
        openFailedMessage = stringResource(Res.string.error_browser_open_failed),
        openFailedAction = stringResource(Res.string.action_copy_link),
        clipboard = clipboard,
        copiedMessage = stringResource(Res.string.link_copied_to_clipboard),
        // A change or checkout makes the shell poll the account until the plan changes.
        onPlanChanged = onRefreshPermissionsClicked,
        upgradeTemplate = "__PLAN__",
        downgradeTemplate = "__PLAN__ · __DATE__",
        planLabels = state.entries.associate { it.planType to it.displayName },
    )

    // Loads plans once for each view-model instance. Later recompositions do not repeat the
    // request.
    LaunchedEffect(viewModel) { viewModel.onIntent(PlanAction.LoadPlans) }
    // Keyed on the view model only: a new collector on each recomposition must not restart the
    // collection, which would cancel the snackbar being shown.
    val currentCollector by rememberUpdatedState(collector)
    LaunchedEffect(viewModel) { viewModel.events.collect { currentCollector.emit(it) } }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box {
            Column(
                modifier = Modifier.fillMaxSize().padding(Dimens.spacingXl).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spacingMd),
            ) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // Refresh reuses the same callback that the collector gets as onPlanChanged.
                    IconButton(onClick = onRefreshPermissionsClicked) { Icon(Icons.Default.Refresh, null) }
                    IconButton(onClick = onCloseClicked) { Icon(Icons.Default.Close, null) }
                }
                TrialOfferBanner(guest = isGuest)
                val error = state.errorMessage
                // The spinner or the error only appears while no entries exist. A reload that
                // already has plans keeps the list on screen instead.
                when {
                    state.loading && state.entries.isEmpty() -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                    error != null && state.entries.isEmpty() -> OfflineErrorContent(onRetry = { viewModel.onIntent(PlanAction.RetryLoad) })
                }
                state.entries.forEach { plan ->
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(plan.displayName, fontWeight = FontWeight.Bold)
                            Text(stringResource(Res.string.ai_tools_template_cost, plan.creditsPerCycle))
                        }
                        // Hides the button for the current plan and for the free plan, and a null
                        // tier counts as free. For example, with a null tier every paid plan gets
                        // a button, and with a paid tier every other paid plan does.
                        if (plan.planType != (tier ?: PlanTier.FREE) && plan.planType != PlanTier.FREE) {
                            Button(
                                enabled = !state.actionInFlight,
                                onClick = {
                                    when {
                                        // Guests go to sign-up first. Free or unknown tiers start
                                        // checkout directly. Paid tiers open the change-plan
                                        // dialog, which shows a charge preview before anything is
                                        // confirmed.
                                        isGuest -> onOpenPlansClicked()
                                        tier == null || tier == PlanTier.FREE -> viewModel.onIntent(PlanAction.StartCheckout(plan.planType))
                                        else -> viewModel.onIntent(PlanAction.OpenChangePlanDialog(plan.planType))
                                    }
                                },
                            ) { Text(plan.displayName) }
                        }
                    }
                }
                // The subscription's own actions: undo a scheduled plan change, reactivate a
                // canceled subscription, or cancel a paid one.
                val acct = account
                // account is a delegated property, so it is copied into acct above to allow the
                // smart cast to non-null here.
                if (!isGuest && acct != null) {
                    val pendingPlan = acct.pendingPlan
                    val pendingAt = acct.pendingPlanEffectiveAt
                    if (pendingPlan != null && pendingAt != null) {
                        // take(10) shows only the first ten characters of the effective-at string,
                        // and a shorter string is shown whole. The enum name stands in when there
                        // is no display name.
                        Text(stringResource(Res.string.profile_plan_pending_change, acct.pendingPlanDisplayName ?: pendingPlan.name, pendingAt.take(10)))
                        TextButton(enabled = !state.actionInFlight, onClick = { viewModel.onIntent(PlanAction.OpenCancelPendingDialog) }) {
                            Text(stringResource(Res.string.plans_pending_cancel_button))
                        }
                    }
                    // A canceled subscription offers only reactivation. Otherwise any non-free
                    // plan offers cancel. A free, non-canceled account sees neither button.
                    if (acct.subscriptionStatus == "CANCELED") {
                        TextButton(enabled = !state.actionInFlight, onClick = { viewModel.onIntent(PlanAction.RevertCancellation) }) {
                            Text(stringResource(Res.string.plans_reactivate_button))
                        }
                    } else if (acct.plan != PlanTier.FREE) {
                        TextButton(enabled = !state.actionInFlight, onClick = { viewModel.onIntent(PlanAction.OpenCancelSubscriptionDialog) }) {
                            Text(stringResource(Res.string.plans_cancel_subscription_button))
                        }
                    }
                }
                // The coupon field is only for signed-in users. Its error look follows the view
                // model's Invalid coupon status.
                if (!isGuest) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = state.couponCode,
                            onValueChange = { viewModel.onIntent(PlanAction.CouponCodeChanged(it)) },
                            singleLine = true,
                            isError = state.couponStatus is DiscountState.Invalid,
                            modifier = Modifier.weight(1f),
                        )
                        // Sends ApplyCoupon. The code itself already lives in the view model,
                        // updated on each keystroke.
                        TextButton(onClick = { viewModel.onIntent(PlanAction.ApplyCoupon) }) {
                            Text(stringResource(Res.string.common_apply))
                        }
                    }
                }
            }
            // The pending change target also acts as the change-plan dialog's open flag, and
            // confirming sends that same target back.
            val target = state.pendingChangeTarget
            if (target != null) {
                // The title falls back to the enum name when the plan is not in the catalog. The
                // text shows charge minus credit in major units: for example, charge 1500 and
                // credit 500 minor units in EUR shows 10.00 EUR. It stays empty until a preview
                // arrives, and the default locale may use a comma as the decimal separator.
                AlertDialog(
                    title = state.entries.firstOrNull { it.planType == target }?.displayName ?: target.name,
                    text = state.changePreview?.let { "%.2f %s".format((it.immediateChargeMinor - it.immediateCreditMinor) / 100.0, it.currencyCode) } ?: "",
                    onDismiss = { viewModel.onIntent(PlanAction.DismissChangePlanDialog) },
                    onConfirm = { viewModel.onIntent(PlanAction.ConfirmChangePlan(target)) },
                    confirmLabel = stringResource(Res.string.common_apply),
                    dismissLabel = stringResource(Res.string.common_cancel),
                )
            }
            // Confirms undoing the scheduled plan change. The title and the confirm button reuse
            // the button's label, and the body text is empty.
            if (state.showCancelPendingDialog) {
                AlertDialog(
                    title = stringResource(Res.string.plans_pending_cancel_button),
                    text = "",
                    onDismiss = { viewModel.onIntent(PlanAction.DismissCancelPendingDialog) },
                    onConfirm = { viewModel.onIntent(PlanAction.ConfirmCancelPending) },
                    confirmLabel = stringResource(Res.string.plans_pending_cancel_button),
                    dismissLabel = stringResource(Res.string.common_cancel),
                )
            }
            // Confirms cancelling the paid subscription, with the same label reuse and an empty
            // body.
            if (state.showCancelSubscriptionDialog) {
                AlertDialog(
                    title = stringResource(Res.string.plans_cancel_subscription_button),
                    text = "",
                    onDismiss = { viewModel.onIntent(PlanAction.DismissCancelSubscriptionDialog) },
                    onConfirm = { viewModel.onIntent(PlanAction.ConfirmCancelSubscription) },
                    confirmLabel = stringResource(Res.string.plans_cancel_subscription_button),
                    dismissLabel = stringResource(Res.string.common_cancel),
                )
            }
            // Aligned to the bottom of the Box, outside the scrolling column, so messages stay in
            // view however far the list is scrolled.
            SnackbarHost(hostState = snackbar, modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}

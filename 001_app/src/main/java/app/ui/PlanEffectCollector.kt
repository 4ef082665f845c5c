/*
 * Turns each one-shot [PlanEffect] from a flow into a UI action: a plain or templated snackbar, a
 * browser launch for a checkout URL, or the [onPlanChanged] callback. Templated messages replace
 * `__PLAN__` with the tier's label from [planLabels], or with the tier's enum name through
 * [lookupText] when no label is mapped, and replace `__DATE__` with the text from
 * [formatPendingDate].
 */
package app.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.flow.FlowCollector

/**
 * Interprets one-shot [PlanEffect]s. A failed browser launch surfaces a
 * long-lived snackbar with a Copy action, which copies the link to the
 * clipboard as a fallback.
 */
internal class PlanEffectCollector(
    private val snackbarHostState: SnackbarHostState,
    private val messages: PlanMessages,
    private val openFailedMessage: String,
    private val openFailedAction: String,
    private val clipboard: ClipboardManager,
    private val copiedMessage: String,
    private val onPlanChanged: () -> Unit,
    private val upgradeTemplate: String,
    private val downgradeTemplate: String,
    private val planLabels: Map<PlanTier, String>,
) : FlowCollector<PlanEffect> {

    /**
     * Waits until any snackbar it shows is dismissed or acted on, so a flow feeding this collector
     * reaches the next effect only after the current message is done.
     */
    override suspend fun emit(value: PlanEffect) {
        when (value) {
            is PlanEffect.ShowSnackbar -> snackbarHostState.showSnackbar(
                messages.toMessage(value.message),
            )
            is PlanEffect.OpenCheckout -> {
                // A true result means the browser opened, so no fallback is shown.
                if (!openInBrowser(value.url)) {
                    val result = snackbarHostState.showSnackbar(
                        message = openFailedMessage,
                        actionLabel = openFailedAction,
                        duration = SnackbarDuration.Long,
                    )
                    // If the snackbar is dismissed or times out, nothing is copied; only tapping
                    // the action copies the URL and shows a short confirmation.
                    if (result == SnackbarResult.ActionPerformed) {
                        clipboard.setText(AnnotatedString(value.url))
                        snackbarHostState.showSnackbar(copiedMessage)
                    }
                }
            }
            // No message is shown here; the callback alone handles the applied change.
            PlanEffect.PlanChangeApplied -> onPlanChanged()
            is PlanEffect.UpgradeApplied -> snackbarHostState.showSnackbar(
                upgradeTemplate.replace(
                    "__PLAN__",
                    planLabels.lookupText(value.targetPlan),
                ),
            )
            is PlanEffect.DowngradeScheduled -> snackbarHostState.showSnackbar(
                downgradeTemplate
                    .replace("__PLAN__", planLabels.lookupText(value.targetPlan))
                    .replace("__DATE__", formatPendingDate(value.effectiveAtIso)),
            )
        }
    }
}

/** The label for [tier], or the tier's name when none is given. */
internal fun Map<PlanTier, String>.lookupText(tier: PlanTier): String = this[tier] ?: tier.name

/*
 * Shows a trial-offer card on the plans screen, taking days and plan name from a fetched billing
 * offer for guests or from the observed account for signed-in users. TrialOfferBanner holds the
 * remembered UI state (offer, busy flag, error, activation detail), decides visibility through
 * shouldShowTrialOffer and passes plain values to the private TrialOfferCard, which only renders.
 * A click sends guests to signup after marking the offer seen. For signed-in users it runs
 * activateTrial, whose callback sets the confirmation text that switches the card into its
 * activated state.
 */
package app.ui

import ai.garvozo.auth.TrialOfferDto
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.trial_activated_subtitle
import garvozo.composeapp.generated.resources.trial_activated_title
import garvozo.composeapp.generated.resources.trial_guest_cta
import garvozo.composeapp.generated.resources.trial_offer_accept
import garvozo.composeapp.generated.resources.trial_offer_activating
import garvozo.composeapp.generated.resources.trial_offer_error
import garvozo.composeapp.generated.resources.trial_offer_subtitle
import garvozo.composeapp.generated.resources.trial_offer_title

/**
 * Trial offer banner for the Plans screen. Guests get the offer from the billing API,
 * signed-in users from their account.
 */
@Composable
fun TrialOfferBanner(guest: Boolean) {
    val auth = koinInject<AuthService>()
    val settings = koinInject<SettingsStore>()
    val billing = koinInject<BillingApi>()
    val guestController = koinInject<GuestSessionController>()
    val coroutineScope = androidx.compose.runtime.rememberCoroutineScope()
    // Collecting the user flow as state makes eligibility, days and plan name recompute whenever
    // the account changes.
    val account by auth.observeUser().collectAsState()
    val accountId = account?.userId
    // This state survives recomposition but not leaving the composition; a non-null
    // activatedDetail marks a finished activation for the rest of this banner's life.
    var trialOffer by remember { mutableStateOf<TrialOfferDto?>(null) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var activatedDetail by remember { mutableStateOf<String?>(null) }

    // The effect is keyed on guest, so it reruns when guest flips, and the null check keeps an
    // offer that was already fetched. Signed-in users never fetch an offer here.
    LaunchedEffect(guest) {
        if (guest && trialOffer == null) trialOffer = billing.fetchTrialOffer()
    }

    // A null account or a missing userId makes the user ineligible, even if trialAvailable is
    // true.
    val eligible = account?.trialAvailable == true && accountId != null
    // A guest offer that is missing counts as unavailable, so guests see nothing until the fetch
    // returns an offer with available set to true.
    val shouldShow = shouldShowTrialOffer(eligible, guest, trialOffer?.available ?: false)
    // Stays visible after activation so the confirmation can be shown
    if (!shouldShow && activatedDetail == null) return

    // Missing values fall back to 7 days and "Pro"; for example, a guest offer with days = 14 and
    // plan = null shows 14 days of Pro.
    val days = if (guest) trialOffer?.days ?: 7 else account?.trialDays ?: 7
    val planName = if (guest) trialOffer?.plan ?: "Pro" else account?.trialPlanName ?: "Pro"
    // The message is resolved during composition because stringResource is composable and cannot
    // be called inside the click coroutine.
    val errMsg = stringResource(Res.string.trial_offer_error)

    // Keyed on shouldShow, the shown event fires each time visibility turns true, not on every
    // recomposition.
    LaunchedEffect(shouldShow) {
        if (shouldShow) {
            Telemetry.dispatchEvent("trial_offer_shown", mapOf("days" to days, "guest" to guest, "source" to "plans"))
        }
    }

    TrialOfferCard(
        days = days,
        planName = planName,
        guest = guest,
        busy = busy,
        error = error,
        activatedDetail = activatedDetail,
        onClick = {
            if (activatedDetail == null && !busy) {
                // Clicks after activation or during a request are already ignored by the guard
                // above; guests go to signup instead of activation.
                if (guest) {
                    Telemetry.dispatchEvent("trial_guest_cta_clicked", mapOf("days" to days, "source" to "plans"))
                    // Both calls run in one coroutine, so the offer is marked seen before signup
                    // is started.
                    coroutineScope.launch {
                        settings.setGuestTrialOfferSeen(true)
                        guestController.onSignupClicked("trial_offer")
                    }
                } else if (accountId != null) {
                    // busy is set before launching so the button disables and shows the spinner at
                    // once; error is cleared so an earlier failure message gives way to the
                    // subtitle.
                    busy = true
                    error = null
                    Telemetry.dispatchEvent(
                        "trial_offer_accepted",
                        mapOf("days" to days, "auto" to false, "source" to "plans"),
                    )
                    coroutineScope.launch {
                        // The callback sets activatedDetail, which hides the button and keeps the
                        // banner visible through the early-return check even if the account stops
                        // reporting the trial as available.
                        val outcome = activateTrial(billing, settings, auth, accountId, days) { activatedDetail = it }
                        // Only a Failure outcome shows the error; busy is reset on every path that
                        // returns normally.
                        if (outcome == EntitlementState.Failure) error = errMsg
                        busy = false
                    }
                }
            }
        },
    )
}

/** Guests depend on the fetched offer, signed-in users on their account's eligibility. */
fun shouldShowTrialOffer(accountEligible: Boolean, guest: Boolean, guestOfferAvailable: Boolean): Boolean =
    if (guest) guestOfferAvailable else accountEligible

/**
 * Stateless; every value comes from TrialOfferBanner, and activation is inferred only from
 * activatedDetail being non-null.
 */
@Composable
private fun TrialOfferCard(
    days: Int,
    planName: String,
    guest: Boolean,
    busy: Boolean,
    error: String?,
    activatedDetail: String?,
    onClick: () -> Unit,
) {
    val activated = activatedDetail != null
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.primaryContainer,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.horizontalPadding, Dimens.verticalPadding),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // The title shows days and plan while the offer is open, and only the plan name
                // after activation.
                Text(
                    text = if (activated) stringResource(Res.string.trial_activated_title, planName)
                    else stringResource(Res.string.trial_offer_title, days, planName),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                )
                Spacer(Modifier.height(Dimens.textSpacing))
                // An error takes priority over both subtitles and switches the text to the error
                // colour.
                Text(
                    text = error ?: if (activated) {
                        stringResource(Res.string.trial_activated_subtitle, activatedDetail ?: "")
                    } else {
                        stringResource(Res.string.trial_offer_subtitle)
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (error != null) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.onPrimaryContainer,
                )
            }
            // Once activated the button is omitted, so activation cannot be triggered again from
            // this card.
            if (!activated) {
                Spacer(Modifier.width(Dimens.horizontalPadding))
                Button(
                    onClick = onClick,
                    enabled = !busy,
                ) {
                    // While busy the button shows a spinner and an activating label; otherwise
                    // guests see the signup label and signed-in users an accept label with the day
                    // count.
                    if (busy) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = MaterialTheme.colorScheme.onPrimary,
                            strokeWidth = 2.dp,
                        )
                        Spacer(Modifier.width(Dimens.iconSpacing))
                        Text(stringResource(Res.string.trial_offer_activating))
                    } else {
                        Text(
                            if (guest) stringResource(Res.string.trial_guest_cta)
                            else stringResource(Res.string.trial_offer_accept, days)
                        )
                    }
                }
            }
        }
    }
}

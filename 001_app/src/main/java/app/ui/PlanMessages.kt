/*
 * Turns a TextRef into display text, using strings that the caller resolves beforehand and passes
 * in. A plain resource ref is matched by key to one of the constructor's strings. A dated ref
 * fills one template with a date from formatPendingDate. That function tries a full instant first,
 * then a plain date, and returns the raw input if neither parses. A malformed date therefore shows
 * as its original text instead of failing.
 */
package app.ui

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.plans_cancel_subscription_error_no_sub
import garvozo.composeapp.generated.resources.plans_cancel_subscription_error_not_billable
import garvozo.composeapp.generated.resources.plans_cancel_subscription_success
import garvozo.composeapp.generated.resources.plans_change_error_generic
import garvozo.composeapp.generated.resources.plans_change_error_no_subscription
import garvozo.composeapp.generated.resources.plans_change_error_not_billable
import garvozo.composeapp.generated.resources.plans_change_error_same_plan
import garvozo.composeapp.generated.resources.plans_checkout_error_account_conflict
import garvozo.composeapp.generated.resources.plans_checkout_error_already_subscribed
import garvozo.composeapp.generated.resources.plans_checkout_error_email_required
import garvozo.composeapp.generated.resources.plans_pending_cancel_error
import garvozo.composeapp.generated.resources.plans_pending_cancel_nothing
import garvozo.composeapp.generated.resources.plans_pending_cancel_success
import garvozo.composeapp.generated.resources.plans_reactivate_nothing
import garvozo.composeapp.generated.resources.plans_reactivate_success
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Maps a plan message to its resolved text. The ResourceRef's key is
 * matched against the `Res.string` accessors; unknown keys fall back to
 * the generic error. Dated messages fill `__DATE__` in the template.
 */
internal class PlanMessages(
    private val genericError: String,
    private val noSubscriptionError: String,
    private val notBillableError: String,
    private val samePlanError: String,
    private val pendingCancelSuccess: String,
    private val pendingCancelNothing: String,
    private val pendingCancelError: String,
    private val cancelSuccess: String,
    private val effectiveDateTemplate: String,
    private val cancelNoSubError: String,
    private val cancelNotBillableError: String,
    private val reactivateSuccess: String,
    private val reactivateNothing: String,
    private val checkoutEmailRequired: String,
    private val checkoutAlreadySubscribed: String,
    private val checkoutAccountConflict: String,
) {
    /**
     * The outer when has no else branch, so it compiles only while these two branches cover every
     * kind of TextRef.
     */
    fun toMessage(effect: TextRef): String = when (effect) {
        is TextRef.ResourceRef -> {
            val key = effect.key
            // Keys are compared by equality in order, and the first match wins. Any key not listed
            // here, including one added to Res later, gets genericError instead of an exception.
            when {
                key == Res.string.plans_change_error_generic -> genericError
                key == Res.string.plans_change_error_no_subscription -> noSubscriptionError
                key == Res.string.plans_change_error_not_billable -> notBillableError
                key == Res.string.plans_change_error_same_plan -> samePlanError
                key == Res.string.plans_pending_cancel_success -> pendingCancelSuccess
                key == Res.string.plans_pending_cancel_nothing -> pendingCancelNothing
                key == Res.string.plans_pending_cancel_error -> pendingCancelError
                // The pending-cancel and cancel keys map to separate constructor strings. Every
                // parameter is a String, so swapping two arguments where this class is built still
                // compiles but silently swaps the texts.
                key == Res.string.plans_cancel_subscription_success -> cancelSuccess
                key == Res.string.plans_cancel_subscription_error_no_sub -> cancelNoSubError
                key == Res.string.plans_cancel_subscription_error_not_billable -> cancelNotBillableError
                key == Res.string.plans_reactivate_success -> reactivateSuccess
                key == Res.string.plans_reactivate_nothing -> reactivateNothing
                key == Res.string.plans_checkout_error_email_required -> checkoutEmailRequired
                key == Res.string.plans_checkout_error_already_subscribed -> checkoutAlreadySubscribed
                key == Res.string.plans_checkout_error_account_conflict -> checkoutAccountConflict
                else -> genericError
            }
        }
        is TextRef.DatedResourceRef ->
            effectiveDateTemplate.replace("__DATE__", formatPendingDate(effect.isoDate))
    }
}

/**
 * The date of an ISO-8601 timestamp (or plain date) in the local time zone, in the default
 * locale's medium style; text that does not parse is returned unchanged.
 */
internal fun formatPendingDate(isoDate: String): String {
    // A full timestamp becomes a date in the device zone, so a late-evening UTC instant shows as
    // the next day in zones ahead of UTC. If Instant.parse rejects the text, the first ten
    // characters are read as an ISO date, which covers plain dates. If both fail, the input comes
    // back unchanged.
    val date = runCatching { Instant.parse(isoDate).atZone(ZoneId.systemDefault()).toLocalDate() }
        .recoverCatching { LocalDate.parse(isoDate.take(10)) }
        .getOrNull() ?: return isoDate
    // Medium style follows the default locale, so the same date reads differently across devices.
    // This text replaces the template's __DATE__ placeholder.
    return date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
}

/*
 * Holds the plan screen's state and turns user actions into catalog and billing calls. onIntent
 * sends each PlanAction either to a direct state update, such as a dialog flag or the coupon
 * field, or to a private method. That method launches a coroutine, calls PlanCatalogClient,
 * BillingApi or AuthService, writes the outcome into one shared PlansState flow, and posts
 * one-shot PlanEffect values on a channel. The actionInFlight flag makes the change, cancel,
 * reactivate and checkout methods return early while a flagged action runs, and stale-result
 * checks drop replies that no longer match the state. Most successful billing outcomes refresh the
 * user before their effects are sent.
 */
package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import garvozo.composeapp.generated.resources.*

class PlanViewModel(
    private val planRepository: PlanCatalogClient,
    private val billingApi: BillingApi,
    private val subscriptionSync: AuthService,
    private val scope: CoroutineScope? = null,
) : ViewModel() {
  // Single source of truth for the screen; every change goes through update so concurrent
  // coroutines apply their copy edits atomically.
  private val _state = MutableStateFlow(PlansState())
  // Read-only view for the UI; it always replays the latest PlansState to new collectors.
  val state: StateFlow<PlansState> = _state.asStateFlow()

  // With DROP_OLDEST the buffer never suspends or rejects, so each trySend below succeeds; once
  // the default buffer is full, the oldest undelivered effect is discarded instead.
  private val _events = Channel<PlanEffect>(
      capacity = Channel.BUFFERED,
      onBufferOverflow = BufferOverflow.DROP_OLDEST,
  )
  // receiveAsFlow hands each effect to only one collector, and effects sent while nobody collects
  // wait in the buffer.
  val events: Flow<PlanEffect> = _events.receiveAsFlow()

  // Single entry point for the UI; each branch either edits state synchronously or delegates to a
  // method that does its work in getScope().
  fun onIntent(action: PlanAction) = when (action) {
    // ── Loads ──
    is PlanAction.LoadPlans -> { Telemetry.dispatchEvent("plans_loaded", mapOf("plan_count" to _state.value.entries.size)); loadPlans() }
    is PlanAction.RetryLoad -> loadPlans()

    // ── Change plan flow ──
    is PlanAction.OpenChangePlanDialog -> {
      // The target name is recorded before the preview request starts, whether or not a preview
      // arrives.
      Telemetry.dispatchEvent("plan_change_initiated", mapOf("target_plan" to action.target.name))
      // Sets pendingChangeTarget at once, so the dialog opens before the preview returns.
      loadChangePreview(action.target)
    }
    is PlanAction.DismissChangePlanDialog -> _state.update {
        // Clearing the target also makes any preview still in flight be discarded by the guard in
        // loadChangePreview.
        it.copy(pendingChangeTarget = null, changePreview = null)
    }
    is PlanAction.ConfirmChangePlan -> confirmPlanChange(action.target)

    // ── Cancel pending change flow ──
    is PlanAction.OpenCancelPendingDialog -> _state.update { it.copy(showCancelPendingDialog = true) }
    is PlanAction.DismissCancelPendingDialog -> _state.update { it.copy(showCancelPendingDialog = false) }
    is PlanAction.ConfirmCancelPending -> { Telemetry.dispatchEvent("pending_change_cancelled"); cancelPendingChange() }

    // ── Subscription flow ──
    is PlanAction.OpenCancelSubscriptionDialog -> _state.update { it.copy(showCancelSubscriptionDialog = true) }
    is PlanAction.DismissCancelSubscriptionDialog -> _state.update { it.copy(showCancelSubscriptionDialog = false) }
    is PlanAction.ConfirmCancelSubscription -> { Telemetry.dispatchEvent("subscription_cancelled"); cancelSubscription() }
    is PlanAction.RevertCancellation -> { Telemetry.dispatchEvent("cancellation_reverted"); reactivateSubscription() }

    // ── Checkout flow ──
    is PlanAction.StartCheckout -> { Telemetry.dispatchEvent("checkout_started", mapOf("target_plan" to action.target.name)); startCheckout(action.target) }

    // ── Coupon flow ──
    is PlanAction.ToggleCouponField -> _state.update { it.copy(couponFieldExpanded = !it.couponFieldExpanded) }
    is PlanAction.CouponCodeChanged -> _state.update {
        // Any edit resets the status to Idle, so an Applied or Invalid result never stays attached
        // to text it was not checked against.
        it.copy(
          couponCode = action.text,
          couponStatus = DiscountState.Idle,
        )
      }
    is PlanAction.ApplyCoupon -> applyCoupon()
    is PlanAction.ClearCoupon -> _state.update {
        // Collapses the field and forgets the code, so startCheckout sends no coupon afterwards.
        it.copy(
          couponFieldExpanded = false,
          couponCode = "",
          couponStatus = DiscountState.Idle,
        )
      }
  }

  // ── Load pipeline ──────────────────────────────────────────────────────

  private fun getScope(): CoroutineScope = scope ?: viewModelScope

  // The plan count logged by LoadPlans is read before this runs, so it reflects the previous
  // entries, which is zero on a first load.
  private fun loadPlans() {
    getScope().launch {
      // Clears any old error so a retry shows only loading.
      _state.update { it.copy(loading = true, errorMessage = null) }
      // getPlanCatalog returns a Result, and fold handles both outcomes, so a failure never throws
      // out of this coroutine.
      planRepository.getPlanCatalog().fold(
        onSuccess = { dto ->
          _state.update {
            it.copy(loading = false, entries = dto.plans, errorMessage = null)
          }
        },
        onFailure = { error ->
          _state.update {
            // The old entries are kept on failure, and a failure with a null message is shown as
            // the literal "error".
            it.copy(loading = false, errorMessage = error.message ?: "error")
          }
        },
      )
    }
  }

  // Example: open the dialog for A, then for B before A's preview returns. The target is now B, so
  // A's late preview is dropped and only B's is shown.
  private fun loadChangePreview(target: AccountType) {
    // This is set before launching, so the guard below compares against the target that is current
    // when the reply arrives.
    _state.update { it.copy(pendingChangeTarget = target, changePreview = null) }
    getScope().launch {
      val preview = billingApi.previewChangePlan(target)
      // Stale-result guard: if the user already dismissed/pivoted to a
      // different target, only apply this preview if it still matches.
      if (_state.value.pendingChangeTarget == target) {
        _state.update { it.copy(changePreview = preview) }
      }
    }
  }

  // ── Change plan ────────────────────────────────────────────────────────

  private fun confirmPlanChange(target: AccountType) {
    // This early return blocks a second confirm while any flagged action is still running.
    if (_state.value.actionInFlight) return
    getScope().launch {
      // Closes the change dialog before the network call; this also makes a late preview for this
      // target be ignored.
      _state.update {
        it.copy(
          actionInFlight = true,
          pendingChangeTarget = null,
          changePreview = null,
        )
      }
      // Every result outcome is first mapped to a telemetry string, then handled again below for
      // its UI effects.
      val result = billingApi.changePlan(target)
      val outcome = when (result) {
        is PlanChangeResult.UpgradeApplied -> "upgrade_applied"
        is PlanChangeResult.DowngradeScheduled -> "downgrade_scheduled"
        is PlanChangeResult.SameAsCurrentPlan -> "same_plan"
        is PlanChangeResult.NoActiveSubscription -> "no_subscription"
        is PlanChangeResult.SubscriptionNotBillable -> "not_billable"
        is PlanChangeResult.Failure -> "failure"
      }
      Telemetry.dispatchEvent("plan_change_confirmed", mapOf("target_plan" to target.name, "outcome" to outcome))
      // Only upgrades and scheduled downgrades refresh the user and emit PlanChangeApplied; all
      // other results just show a snackbar.
      when (result) {
        is PlanChangeResult.UpgradeApplied -> {
          // Refresh the user; a failed refresh is ignored.
          runCatching { subscriptionSync.refreshUser() }
          // The specific effect is queued before the generic PlanChangeApplied, so a collector
          // sees them in that order.
          _events.trySend(PlanEffect.UpgradeApplied(target))
          _events.trySend(PlanEffect.PlanChangeApplied)
        }
        is PlanChangeResult.DowngradeScheduled -> {
          runCatching { subscriptionSync.refreshUser() }
          _events.trySend(
              PlanEffect.DowngradeScheduled(
                  targetPlan = target,
                  effectiveAtIso = result.effectiveAtIso,
              )
          )
          _events.trySend(PlanEffect.PlanChangeApplied)
        }
        is PlanChangeResult.SameAsCurrentPlan -> _events.trySend(
            PlanEffect.ShowSnackbar(TextRef.ResourceRef(Res.string.plans_change_error_same_plan))
        )
        is PlanChangeResult.NoActiveSubscription -> _events.trySend(
            PlanEffect.ShowSnackbar(TextRef.ResourceRef(Res.string.plans_change_error_no_subscription))
        )
        is PlanChangeResult.SubscriptionNotBillable -> _events.trySend(
            PlanEffect.ShowSnackbar(TextRef.ResourceRef(Res.string.plans_change_error_not_billable))
        )
        is PlanChangeResult.Failure -> _events.trySend(
            PlanEffect.ShowSnackbar(TextRef.ResourceRef(Res.string.plans_change_error_generic))
        )
      }
      // Reached on every result branch, so the flag is always cleared after the call returns.
      _state.update { it.copy(actionInFlight = false) }
    }
  }

  // ── Cancel pending change ──────────────────────────────────────────────

  private fun cancelPendingChange() {
    if (_state.value.actionInFlight) return
    getScope().launch {
      // Hides the confirm dialog together with raising the flag, so the dialog cannot be confirmed
      // twice.
      _state.update { it.copy(actionInFlight = true, showCancelPendingDialog = false) }
      val result = billingApi.cancelPendingChange()
      when (result) {
        CancelResult.Success -> {
          runCatching { subscriptionSync.refreshUser() }
          _events.trySend(PlanEffect.ShowSnackbar(TextRef.ResourceRef(Res.string.plans_pending_cancel_success)))
          _events.trySend(PlanEffect.PlanChangeApplied)
        }
        // Nothing-to-cancel is handled like success, with a refresh and PlanChangeApplied, but
        // with its own message.
        CancelResult.NothingToCancel -> {
          runCatching { subscriptionSync.refreshUser() }
          _events.trySend(PlanEffect.ShowSnackbar(TextRef.ResourceRef(Res.string.plans_pending_cancel_nothing)))
          _events.trySend(PlanEffect.PlanChangeApplied)
        }
        // A failure shows a message only; it neither refreshes the user nor signals a plan change.
        CancelResult.Failure -> _events.trySend(
            PlanEffect.ShowSnackbar(TextRef.ResourceRef(Res.string.plans_pending_cancel_error))
        )
      }
      _state.update { it.copy(actionInFlight = false) }
    }
  }

  // ── Subscription lifecycle ─────────────────────────────────────────────

  private fun cancelSubscription() {
    // This uses the same guard as the other billing actions; a pending change, cancellation or
    // checkout also blocks it.
    if (_state.value.actionInFlight) return
    getScope().launch {
      _state.update { it.copy(actionInFlight = true, showCancelSubscriptionDialog = false) }
      val result = billingApi.cancelSubscription()
      when (result) {
        is SubscriptionState.NoActiveSubscription -> _events.trySend(
            PlanEffect.ShowSnackbar(TextRef.ResourceRef(Res.string.plans_cancel_subscription_error_no_sub))
        )
        is SubscriptionState.NotBillable -> _events.trySend(
            PlanEffect.ShowSnackbar(TextRef.ResourceRef(Res.string.plans_cancel_subscription_error_not_billable))
        )
        is SubscriptionState.Failure -> _events.trySend(
            PlanEffect.ShowSnackbar(TextRef.ResourceRef(Res.string.plans_change_error_generic))
        )
        is SubscriptionState.Scheduled -> {
          runCatching { subscriptionSync.refreshUser() }
          // When the server gives a cancellation date, the dated message carries the ISO string
          // for the UI to format; otherwise the undated message is used.
          val ref = if (result.scheduledAtIso != null) {
            TextRef.DatedResourceRef(
                resource = Res.string.plans_cancel_subscription_success_dated,
                isoDate = result.scheduledAtIso,
            )
          } else {
            TextRef.ResourceRef(Res.string.plans_cancel_subscription_success)
          }
          _events.trySend(PlanEffect.ShowSnackbar(ref))
          _events.trySend(PlanEffect.PlanChangeApplied)
        }
      }
      _state.update { it.copy(actionInFlight = false) }
    }
  }

  // Handles RevertCancellation; it has no confirm dialog, so it only raises the flag.
  private fun reactivateSubscription() {
    if (_state.value.actionInFlight) return
    getScope().launch {
      _state.update { it.copy(actionInFlight = true) }
      val result = billingApi.revertCancellation()
      when (result) {
        is RevertResult.NothingToRevert -> _events.trySend(
            PlanEffect.ShowSnackbar(TextRef.ResourceRef(Res.string.plans_reactivate_nothing))
        )
        is RevertResult.Failure -> _events.trySend(
            PlanEffect.ShowSnackbar(TextRef.ResourceRef(Res.string.plans_change_error_generic))
        )
        is RevertResult.Success -> {
          runCatching { subscriptionSync.refreshUser() }
          _events.trySend(PlanEffect.ShowSnackbar(TextRef.ResourceRef(Res.string.plans_reactivate_success)))
          _events.trySend(PlanEffect.PlanChangeApplied)
        }
      }
      _state.update { it.copy(actionInFlight = false) }
    }
  }

  // ── Coupon ─────────────────────────────────────────────────────────────

  private fun applyCoupon() {
    // Trimmed, so "  SAVE10 " is validated as "SAVE10"; an empty or blank field returns without a
    // call.
    val code = _state.value.couponCode.trim()
    // This skips a second apply while one is validating; it does not check actionInFlight.
    if (code.isEmpty() || _state.value.couponStatus == DiscountState.Validating) return
    getScope().launch {
      _state.update {
        // Raising actionInFlight here also makes the change, cancel and checkout actions return
        // early until validation finishes.
        it.copy(actionInFlight = true, couponStatus = DiscountState.Validating)
      }
      val validation = billingApi.validateDiscount(code)
      val status = when (validation) {
        is DiscountValidation.Valid -> DiscountState.Applied(validation.info)
        is DiscountValidation.Invalid -> DiscountState.Invalid(validation.errorCode)
      }
      // The code is upper-cased for the event only; the request above used the trimmed text as
      // typed.
      Telemetry.dispatchEvent("coupon_code_applied", mapOf("code" to code.uppercase(), "valid" to (validation is DiscountValidation.Valid), "error_code" to (validation as? DiscountValidation.Invalid)?.errorCode))
      // Stale-result guard: if the user edited the field while we were
      // awaiting, keep the newer edit's status (Idle) instead.
      if (_state.value.couponCode.trim() == code) {
        _state.update { it.copy(actionInFlight = false, couponStatus = status) }
      } else {
        _state.update { it.copy(actionInFlight = false) }
      }
    }
  }

  // ── Checkout ───────────────────────────────────────────────────────────

  private fun startCheckout(target: AccountType) {
    if (_state.value.actionInFlight) return
    getScope().launch {
      // A coupon is sent only when its status is Applied; a code that is Idle, Invalid or still
      // validating is ignored. The code is read before the flag is raised.
      val coupon = (_state.value.couponStatus as? DiscountState.Applied)
          ?.let { _state.value.couponCode.trim() }
      _state.update { it.copy(actionInFlight = true) }
      val result = billingApi.startCheckout(target, couponCode = coupon)
      // The flag is cleared before effects are sent, unlike the other actions, so the UI is
      // unlocked by the time OpenCheckout is received.
      _state.update { it.copy(actionInFlight = false) }
      when (result) {
        is UrlResult.Ready -> {
          _events.trySend(PlanEffect.OpenCheckout(result.url))
          _events.trySend(PlanEffect.PlanChangeApplied)
        }
        is UrlResult.Refused -> {
          // Known refusal codes map to specific messages, and any other code falls back to the
          // generic change error.
          val messageRes = when (result.code) {
            "email_required" -> Res.string.plans_checkout_error_email_required
            "subscription_already_active" -> Res.string.plans_checkout_error_already_subscribed
            "billing_account_conflict" -> Res.string.plans_checkout_error_account_conflict
            else -> Res.string.plans_change_error_generic
          }
          _events.trySend(PlanEffect.ShowSnackbar(TextRef.ResourceRef(messageRes)))
        }
      }
    }
  }

}

/*
 * Holds one immutable snapshot of the plans screen, starting as loading with no entries; it covers
 * the plan list, error text, dialog visibility and coupon input, and as a data class can be copied
 * with changed fields.
 */
package app.ui

import ai.garvozo.auth.ChangePlanPreviewDto
import ai.garvozo.auth.PlanDefinitionDto

data class PlansState(
    val loading: Boolean = true,
    val entries: List<PlanDefinitionDto> = emptyList(),
    val errorMessage: String? = null,
    val actionInFlight: Boolean = false,
    val pendingChangeTarget: PlanTier? = null,
    val changePreview: ChangePlanPreviewDto? = null,
    val showCancelPendingDialog: Boolean = false,
    val showCancelSubscriptionDialog: Boolean = false,
    val couponFieldExpanded: Boolean = false,
    val couponCode: String = "",
    val couponStatus: DiscountState = DiscountState.Idle,
)

/*
 * Serializable preview of a plan switch: immediate charge and credit as Long amounts with a
 * currency code, while the next-billing fields default to null.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable
import ai.garvozo.auth2.PlanType

@Serializable
data class ChangePlanPreviewDto(
  val effectiveImmediately: Boolean,
  val immediateChargeMinor: Long,
  val immediateCreditMinor: Long,
  val currencyCode: String,
  val nextBilledAt: String? = null,
  val nextBilledMinor: Long? = null,
  val targetPlan: PlanType,
  val targetPlanDisplayName: String
)

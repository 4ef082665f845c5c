/*
 * Serializable plan description, where maxConcurrentSessions defaults to -1, priceUsdCents to 0
 * and cloudEnabled to true when left out.
 */
package ai.garvozo.auth

import kotlinx.serialization.Serializable
import ai.garvozo.auth2.PlanType

@Serializable
data class PlanDefinitionDto(
  val planType: PlanType,
  val displayName: String,
  val creditsPerCycle: Int,
  val maxSessionSeconds: Int,
  val maxConcurrentSessions: Int = -1,
  val priceUsdCents: Int = 0,
  val cloudEnabled: Boolean = true
)

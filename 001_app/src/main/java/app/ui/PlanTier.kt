package app.ui

import ai.garvozo.auth.UserAccountDto
import ai.garvozo.auth2.PlanType

/** The plan names the screens and billing calls use for the server's [PlanType]. */
typealias PlanTier = PlanType
typealias AccountPlan = PlanType
typealias AccountType = PlanType

/** The account's type is its plan tier (GUEST for a guest account). */
val UserAccountDto.accountType: AccountType get() = plan

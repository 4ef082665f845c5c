package app.ui

import ai.garvozo.auth2.PlanType

/** The plan names the screens and billing calls use for the server's [PlanType]. */
typealias PlanTier = PlanType
typealias AccountPlan = PlanType
typealias AccountType = PlanType

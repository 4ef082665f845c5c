package app.ui

import ai.garvozo.auth.DiscountValidationDto

/** Phases of the discount-code validation flow. */
sealed class DiscountState {
    /** Idle — no code validated yet. */
    data object Idle : DiscountState()

    /** Validation is in progress. */
    data object Validating : DiscountState()

    /** Code is valid. */
    data class Applied(val info: DiscountValidationDto) : DiscountState()

    /** Code rejected; carries the error code. */
    data class Invalid(val errorCode: String) : DiscountState()
}

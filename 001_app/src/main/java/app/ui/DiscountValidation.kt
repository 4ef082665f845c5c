/*
 * Discount check outcome: validation details when valid, otherwise a string error code.
 */
package app.ui

import ai.garvozo.auth.DiscountValidationDto

sealed class DiscountValidation {
    data class Valid(val info: DiscountValidationDto) : DiscountValidation()
    data class Invalid(val errorCode: String) : DiscountValidation()
}

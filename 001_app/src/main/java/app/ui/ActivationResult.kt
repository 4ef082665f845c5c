/*
 * Models trial activation outcomes; only Granted carries data, a TrialActivationDto.
 */
package app.ui

import ai.garvozo.auth.TrialActivationDto

sealed class ActivationResult {
    data class Granted(val info: TrialActivationDto): ActivationResult()
    data object Unavailable: ActivationResult()
    data object Failure: ActivationResult()
}

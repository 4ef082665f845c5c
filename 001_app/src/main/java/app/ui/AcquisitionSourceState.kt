/*
 * Screen state for the survey; picking a source resets detail to empty.
 */
package app.ui

data class AcquisitionSourceState(
    val selected: AcquisitionSource? = null,
    val detail: String = "",
)

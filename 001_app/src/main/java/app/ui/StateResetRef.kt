package app.ui

/**
 * Despite its name, this steps the tour back via selectPrevious rather than resetting.
 */
internal class StateResetRef(private val controller: TourController) : () -> Unit { override fun invoke() = controller.selectPrevious() }

package app.ui

/**
 * Advances the tour exactly one step via selectNext.
 */
internal class TourNextAction(private val controller: TourController) : () -> Unit { override fun invoke() = controller.selectNext() }

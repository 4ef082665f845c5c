package app.ui

/**
 * Steps the tour back one step via selectPrevious.
 */
internal class TourPreviousAction(private val controller: TourController) : () -> Unit { override fun invoke() = controller.selectPrevious() }

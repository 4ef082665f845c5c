package app.ui

/**
 * Despite its name, this advances exactly one step via selectNext.
 */
internal class StateJumpRef(private val controller: TourController) : () -> Unit { override fun invoke() = controller.selectNext() }

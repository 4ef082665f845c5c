/*
 * Wraps the tour controller's dismiss as a plain function value for click handlers.
 */
package app.ui

internal class TourDismissAction(private val controller: TourController) : () -> Unit { override fun invoke() = controller.dismiss() }

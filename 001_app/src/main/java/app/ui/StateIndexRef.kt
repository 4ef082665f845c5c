/*
 * Function object forwarding each index it receives to controller.selectIndex.
 */
package app.ui

internal class StateIndexRef(private val controller: TourController) : (Int) -> Unit { override fun invoke(index: Int) = controller.selectIndex(index) }

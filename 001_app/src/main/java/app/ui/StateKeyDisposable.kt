/*
 * On dispose, removes the rectangle registered under key from the controller.
 */
package app.ui

import androidx.compose.runtime.DisposableEffectResult

class StateKeyDisposable(private val controller: TourController, private val key: String) : DisposableEffectResult {
    override fun dispose() = controller.removeRect(key)
}

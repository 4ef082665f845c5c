/*
 * Wraps one corner-radius animation as a suspend (CoroutineScope) lambda: invoke moves the
 * Animatable to geometry.cornerRadius over 450 ms with emphasizedEasing, suspending until it
 * finishes or another animateTo cancels it.
 */
package app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class SpotlightRadiusAnimation(
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val geometry: SpotlightGeometry,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        animatable.animateTo(geometry.cornerRadius, tween(450, easing = emphasizedEasing))
    }
}

/*
 * Suspend lambda that tweens a Rect Animatable, whose four edges animate as one AnimationVector4D,
 * to geometry.rect, using the same 450 ms duration and emphasizedEasing as
 * SpotlightRadiusAnimation.
 */
package app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope

internal class SpotlightRectAnimation(
    private val animatable: Animatable<Rect, AnimationVector4D>,
    private val geometry: SpotlightGeometry,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        animatable.animateTo(geometry.rect, tween(450, easing = emphasizedEasing))
    }
}

/*
 * Implements the guided tour's spotlight overlay in Compose. Elements register their window bounds
 * with a TourController under a step key through tourSurface. Tours are added to the EntryRegistry
 * taken from a composition local, and rememberTourRegistry draws them. animatedTourOverlay sends
 * the step ids to the controller and looks up the selected step's rect, moving it into overlay
 * coordinates. It then animates a cut-out in a dimmed layer and places a card with skip, back and
 * next buttons next to the cut-out. TourSeenStore reads and records completed tours through the
 * settings store.
 */
package app.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.dialog_ok
import garvozo.composeapp.generated.resources.troubleshooting_confirm
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/** Tours already seen, kept in the settings store's completed tours. */
class TourSeenStore(private val settings: SettingsStore) {
    /**
     * A getter, so each read goes straight to the settings store's flow, with nothing cached here.
     */
    val seenTourKeys: Flow<Set<String>> get() = settings.completedTours

    suspend fun markTourSeen(tourKey: String) = settings.completeTour(tourKey)
}

/** A tour step as the detail and history tours name it. */
typealias TourTab = TourStep

/** Highlight shape of a tour step. */
typealias TabShape = SpotlightShape

/** Material's emphasized easing, shared by the spotlight's rect and corner animations. */
internal val emphasizedEasing = CubicBezierEasing(0.2f, 0f, 0f, 1f)

/** Registers this element's window bounds as the target of [controller]'s step [key]. */
@Composable
fun Modifier.tourSurface(controller: TourController, key: String): Modifier {
    // The disposable for this controller and key is replaced when either value changes, and it is
    // disposed when the element leaves composition.
    DisposableEffect(controller, key) { StateKeyDisposable(controller, key) }
    // Called again whenever the element's layout position changes, so the stored rect follows
    // scrolling and resizing.
    return this.onGloballyPositioned { controller.putRect(key, it.boundsInWindow()) }
}

/**
 * The same as tourSurface under a second name.
 */
@Composable
fun Modifier.withBoundsTracking(controller: TourController, key: String): Modifier = tourSurface(controller, key)

/** Adds this tour with its [steps] to the current registry, which draws it (see [rememberTourRegistry]). */
@Composable
fun TourController.tourOverlay(steps: List<TourStep>) {
    // If no registry is provided above this point, the tour is silently not registered.
    val registry = LocalEntryRegistry.current ?: return
    val controller = this
    DisposableEffect(registry, controller, steps) {
        // Entries are keyed by the controller's key, so a later tour with the same key replaces
        // the earlier one.
        registry.states[controller.key] = TourEntry(controller, steps)
        TourEntryRemover(registry, controller)
    }
}

/** Draws every tour of [registry]. */
@Composable
fun rememberTourRegistry(registry: EntryRegistry) {
    RenderEntries(registry)
}

/** Dims the window around the current step's target and shows the step's card beside it. */
@Composable
fun TourController.animatedTourOverlay(steps: List<TourStep>, modifier: Modifier = Modifier) {
    val controller = this
    // Runs again when the controller or the steps change, so the controller's item order always
    // matches this list.
    LaunchedEffect(controller, steps) { controller.updateItems(steps.map { it.id }) }
    // Nothing is drawn while the tour is hidden, when nothing is selected, or when the selected id
    // is not among these steps.
    if (!isVisible) return
    val selected = resolveSelected() ?: return
    val step = steps.firstOrNull { it.id == selected } ?: return
    var origin by remember { mutableStateOf(Offset.Zero) }
    var boxSize by remember { mutableStateOf(IntSize.Zero) }
    var cardSize by remember { mutableStateOf(IntSize.Zero) }
    // Returns early until the target has reported its bounds. Subtracting the overlay's own window
    // origin turns window coordinates into coordinates inside this Box. The origin is zero before
    // the first layout.
    val target = getRect(selected)?.translate(-origin) ?: return
    val density = LocalDensity.current
    val pad = with(density) { 6.dp.toPx() }
    // inflate grows each side by the pad. For example, at 2x density 6 dp is 12 px, so a 100×40 px
    // target becomes 124×64.
    val rect = target.inflate(pad)
    val radius = when (step.shape) {
        // Circle uses half the shorter side and Pill uses half the height. For a 124×64 rect, both
        // give 32 px.
        SpotlightShape.Circle -> minOf(rect.width, rect.height) / 2f
        SpotlightShape.Pill -> rect.height / 2f
        SpotlightShape.RoundedRect -> with(density) { 12.dp.toPx() }
    }
    val geometry = SpotlightGeometry(rect, radius)
    // Remembered for each controller and seeded with the first rect. Later geometry changes go
    // through the animation classes below and do not recreate the animatable.
    val rectAnim = remember(controller) { Animatable(rect, Rect.VectorConverter) }
    val radiusAnim = remember(controller) { Animatable(radius) }
    // Relaunched whenever the geometry key changes. The relaunch cancels the previous rect and
    // radius animations before starting new ones.
    LaunchedEffect(geometry) {
        launch { SpotlightRectAnimation(rectAnim, geometry).invoke(this) }
        launch { SpotlightRadiusAnimation(radiusAnim, geometry).invoke(this) }
    }
    val index = selectedIndex()
    // With a single step, index 0 is both the first and the last step, so Back is hidden and Next
    // shows the OK label.
    val last = index == itemCount - 1
    Box(
        modifier.fillMaxSize()
            .onGloballyPositioned { origin = it.positionInWindow(); boxSize = it.size }
            // Taps outside the card are swallowed, so the app underneath stays untouched.
            .clickable(remember { MutableInteractionSource() }, indication = null) {},
    ) {
        // Offscreen compositing makes BlendMode.Clear erase only the dim layer drawn on this
        // canvas. The result is a transparent hole instead of a clear through the content
        // underneath.
        Canvas(Modifier.fillMaxSize().graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }) {
            drawRect(Color.Black.copy(alpha = 0.6f))
            val r = rectAnim.value
            drawRoundRect(
                color = Color.Transparent,
                topLeft = r.topLeft,
                size = r.size,
                cornerRadius = CornerRadius(radiusAnim.value),
                blendMode = BlendMode.Clear,
            )
        }
        val cardGap = with(density) { 12.dp.toPx() }
        val belowTop = (rect.bottom + cardGap).toInt()
        // Places the card below the spotlight when it fits, otherwise above it, and then clamps it
        // inside the box. For example, with box height 800, rect bottom 700, a 24 px gap and a 200
        // px card, 724 + 200 > 800, so top = rect.top − 24 − 200. cardSize is zero until the first
        // measurement.
        val cardTop = (if (belowTop + cardSize.height <= boxSize.height) belowTop else (rect.top - cardGap).toInt() - cardSize.height)
            .coerceAtMost(boxSize.height - cardSize.height).coerceAtLeast(0)
        // The card lines up with the spotlight's left edge and is clamped to fit horizontally.
        // coerceAtLeast runs last, so a box narrower than the card pins the card to 0.
        val cardLeft = rect.left.toInt().coerceAtMost(boxSize.width - cardSize.width).coerceAtLeast(0)
        Card(Modifier.offset { IntOffset(cardLeft, cardTop) }.width(320.dp).onSizeChanged { cardSize = it }) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Cross-animates the card body whenever the selected step changes.
                AnimatedContent(targetState = step) { TourComposables.stepContentLambda(this, it) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    IconButton(onClick = TourDismissAction(controller)) { TourComposables.skipButtonLambda() }
                    if (index > 0) {
                        TextButton(onClick = TourPreviousAction(controller), content = TourComposables.previousButtonLambda)
                    }
                    // The last step runs the same next action, but the button shows the OK label
                    // instead of the confirm label.
                    Button(onClick = TourNextAction(controller)) {
                        Text(stringResource(if (last) Res.string.dialog_ok else Res.string.troubleshooting_confirm))
                    }
                }
            }
        }
    }
}

/*
 * Works out the highlight shape drawn around an anchor rectangle, and where a bubble of a given
 * size sits beside that anchor inside a container. bubbleShape returns a rect plus a corner value
 * for the chosen SpotlightShape. placeBubble does not depend on it and returns the bubble's
 * top-left offset.
 */
package app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size

fun bubbleShape(
    anchor: Rect,
    shape: SpotlightShape,
    padding: Float,
    corner: Float,
): SpotlightGeometry {
    return when (shape) {
        SpotlightShape.Circle -> {
            // The square's side is the anchor's larger dimension plus padding on both sides,
            // centred on the anchor; for example, a 40x20 anchor with padding 8 gives a 56 square
            // and a corner value of 28.
            val size = maxOf(anchor.width, anchor.height) + padding * 2
            val center = anchor.center
            val rect = Rect(
                offset = Offset(center.x - size / 2, center.y - size / 2),
                size = Size(size, size),
            )
            SpotlightGeometry(rect, size / 2)
        }
        SpotlightShape.Pill -> {
            val rect = anchor.inflate(padding)
            // Half the inflated height, so both short ends are fully rounded.
            SpotlightGeometry(rect, (rect.bottom - rect.top) / 2)
        }
        SpotlightShape.RoundedRect -> SpotlightGeometry(anchor.inflate(padding), corner)
    }
}

// Tries below the anchor, then above it, then beside it, keeping the bubble inside the container margins.
fun placeBubble(
    anchor: Rect,
    bubble: Size,
    container: Size,
    gap: Float,
    margin: Float,
): Offset {
    // maxOf keeps the upper bound at or above margin, so coerceIn does not throw when the bubble
    // is wider than the space between the margins; the bubble is then pinned to the left margin.
    val x = (anchor.center.x - bubble.width / 2)
        .coerceIn(margin, maxOf(margin, container.width - margin - bubble.width))

    val below = anchor.bottom + gap
    if (below + bubble.height <= container.height - margin) {
        return Offset(x, below)
    }
    val above = anchor.top - gap - bubble.height
    if (above >= margin) {
        return Offset(x, above)
    }

    // When the bubble fits neither below nor above, it is centred vertically on the anchor and
    // goes right of it if it fits, otherwise left, and both axes are then clamped.
    val centered = anchor.center.y - bubble.height / 2
    val y = centered.coerceIn(margin, maxOf(margin, container.height - margin - bubble.height))
    val right = anchor.right + gap
    val side = if (right + bubble.width <= container.width - margin) {
        right
    } else {
        anchor.left - gap - bubble.width
    }
    val sideX = side.coerceIn(margin, maxOf(margin, container.width - margin - bubble.width))
    return Offset(sideX, y)
}

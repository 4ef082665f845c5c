package app.ui

import org.jetbrains.compose.resources.StringResource

/**
 * A single step in a [TourController] sequence.
 *
 * @param id Identifier of the step.
 * @param title Heading of the step.
 * @param body Descriptive text of the step.
 * @param shape Shape of the step's highlight.
 * @param advanceOnTargetClick Whether tapping the highlighted target advances the tour.
 */
data class TourStep(
    val id: String,
    val title: StringResource,
    val body: StringResource,
    val shape: TabShape = TabShape.RoundedRect,
    val advanceOnTargetClick: Boolean = false,
)

/*
 * Defines the paid-features tour as two fixed steps, one for workspace and one for keywords, each
 * with a title and a body from the generated string resources.
 */
package app.ui

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.tour_paid_keywords_body
import garvozo.composeapp.generated.resources.tour_paid_keywords_title
import garvozo.composeapp.generated.resources.tour_paid_workspace_body
import garvozo.composeapp.generated.resources.tour_paid_workspace_title

/**
 * Tour steps are shown in list order, each pointing at the element registered under its id.
 */
object PaidFeaturesTour {

    /**
     * Only the keywords step sets a spotlight shape, Pill; the workspace step leaves shape to
     * TourStep's default value.
     */
    val steps: List<TourStep> = listOf(
        TourStep(
            id = "workspace",
            title = Res.string.tour_paid_workspace_title,
            body = Res.string.tour_paid_workspace_body,
        ),
        TourStep(
            id = "keywords",
            title = Res.string.tour_paid_keywords_title,
            body = Res.string.tour_paid_keywords_body,
            shape = SpotlightShape.Pill,
        ),
    )
}

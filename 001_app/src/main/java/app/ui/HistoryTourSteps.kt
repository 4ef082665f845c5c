/*
 * Lists the History screen's tour as TourTab steps, each pairing a string id with a generated
 * title resource and a generated body resource.
 */
package app.ui

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.tour_history_filters_body
import garvozo.composeapp.generated.resources.tour_history_filters_title
import garvozo.composeapp.generated.resources.tour_history_preview_body
import garvozo.composeapp.generated.resources.tour_history_preview_title
import garvozo.composeapp.generated.resources.tour_history_search_body
import garvozo.composeapp.generated.resources.tour_history_search_title
import garvozo.composeapp.generated.resources.tour_history_session_body
import garvozo.composeapp.generated.resources.tour_history_session_title

/**
 * The History screen's tour: four steps, from the search box to the
 * preview panel.
 */
object HistoryTourSteps {

    /**
     * Steps are listed as search, filters, session, preview. The id "session" is the same string
     * that SummaryItemContent passes to withBoundsTracking for the first summary row, so the two
     * strings have to stay equal if either one is renamed.
     */
    val steps: List<TourTab> = listOf(
        TourTab(
            id = "search",
            title = Res.string.tour_history_search_title,
            body = Res.string.tour_history_search_body,
        ),
        TourTab(
            id = "filters",
            title = Res.string.tour_history_filters_title,
            body = Res.string.tour_history_filters_body,
        ),
        TourTab(
            id = "session",
            title = Res.string.tour_history_session_title,
            body = Res.string.tour_history_session_body,
        ),
        TourTab(
            id = "preview",
            title = Res.string.tour_history_preview_title,
            body = Res.string.tour_history_preview_body,
        ),
    )
}

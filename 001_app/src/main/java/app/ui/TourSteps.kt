/*
 * Defines the ordered steps of the recording screen's guided tour. Each step pairs a string key
 * with title and body string resources, and some steps also set a spotlight shape.
 */
package app.ui

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.tour_record_credits_body
import garvozo.composeapp.generated.resources.tour_record_credits_title
import garvozo.composeapp.generated.resources.tour_record_history_body
import garvozo.composeapp.generated.resources.tour_record_history_title
import garvozo.composeapp.generated.resources.tour_record_mode_body
import garvozo.composeapp.generated.resources.tour_record_mode_title
import garvozo.composeapp.generated.resources.tour_record_realtime_body
import garvozo.composeapp.generated.resources.tour_record_realtime_title
import garvozo.composeapp.generated.resources.tour_record_rec_body
import garvozo.composeapp.generated.resources.tour_record_rec_title
import garvozo.composeapp.generated.resources.tour_record_source_body
import garvozo.composeapp.generated.resources.tour_record_source_title
import garvozo.composeapp.generated.resources.tour_record_summary_body
import garvozo.composeapp.generated.resources.tour_record_summary_title

/**
 * A single shared instance; on the JVM the steps list is built once, when the object is first
 * accessed.
 */
object RecordingTour {
    /**
     * List order is the order in which the tour presents the steps. The "record" step uses a
     * circular spotlight, and "mode", "history" and "credits" use a pill. "source", "summary" and
     * "realtime" pass only three arguments, so they rely on whatever the three-argument form of
     * TourStep supplies for the shape. Adding a step means adding its two string resources and
     * imports as well.
     */
    val steps: List<TourStep> = listOf(
        TourStep("record",   Res.string.tour_record_rec_title,      Res.string.tour_record_rec_body,      SpotlightShape.Circle),
        TourStep("source",   Res.string.tour_record_source_title,   Res.string.tour_record_source_body),
        TourStep("mode",     Res.string.tour_record_mode_title,     Res.string.tour_record_mode_body,     SpotlightShape.Pill),
        TourStep("summary",  Res.string.tour_record_summary_title,  Res.string.tour_record_summary_body),
        TourStep("realtime", Res.string.tour_record_realtime_title, Res.string.tour_record_realtime_body),
        TourStep("history",  Res.string.tour_record_history_title,  Res.string.tour_record_history_body,  SpotlightShape.Pill),
        TourStep("credits",  Res.string.tour_record_credits_title,  Res.string.tour_record_credits_body,  SpotlightShape.Pill),
    )
}

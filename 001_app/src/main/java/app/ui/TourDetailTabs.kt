package app.ui

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.tour_detail_ai_tools_body
import garvozo.composeapp.generated.resources.tour_detail_ai_tools_title
import garvozo.composeapp.generated.resources.tour_detail_chat_body
import garvozo.composeapp.generated.resources.tour_detail_chat_title
import garvozo.composeapp.generated.resources.tour_detail_export_body
import garvozo.composeapp.generated.resources.tour_detail_export_title
import garvozo.composeapp.generated.resources.tour_detail_live_body
import garvozo.composeapp.generated.resources.tour_detail_live_title
import garvozo.composeapp.generated.resources.tour_detail_summary_body
import garvozo.composeapp.generated.resources.tour_detail_summary_title
import garvozo.composeapp.generated.resources.tour_detail_transcript_body
import garvozo.composeapp.generated.resources.tour_detail_transcript_title

/**
 * The tabs of the detail tour: the tab keys in order, and the tour steps with their title and body
 * string resources and highlight shape.
 */
object TourDetailTabs {
    /** Tab keys in tour order; [indexOfTab] looks keys up here. */
    val tabs: List<String> = listOf("summary", "transcript", "live_context", "ai_tools", "chat")
    /**
     * Tour steps in display order. This holds one entry more than [tabs]: "export" appears here
     * but not in [tabs], so [indexOfTab] returns null for it. It is the only step highlighted with
     * a circle rather than a pill. Keys here should match those in [tabs] for the shared steps.
     */
    val tourTabs: List<TourTab> = listOf(
        TourTab("summary", Res.string.tour_detail_summary_title, Res.string.tour_detail_summary_body, TabShape.Pill),
        TourTab("transcript", Res.string.tour_detail_transcript_title, Res.string.tour_detail_transcript_body, TabShape.Pill),
        TourTab("live_context", Res.string.tour_detail_live_title, Res.string.tour_detail_live_body, TabShape.Pill),
        TourTab("ai_tools", Res.string.tour_detail_ai_tools_title, Res.string.tour_detail_ai_tools_body, TabShape.Pill),
        TourTab("chat", Res.string.tour_detail_chat_title, Res.string.tour_detail_chat_body, TabShape.Pill),
        TourTab("export", Res.string.tour_detail_export_title, Res.string.tour_detail_export_body, TabShape.Circle)
    )

    /** The tab key to index; null when the key is unknown. */
    fun indexOfTab(tab: String): Int? = tabs.indexOf(tab).takeIf { it >= 0 }
}

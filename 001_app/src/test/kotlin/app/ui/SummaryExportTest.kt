/*
 * Renders one fixed summary, with its transcript segments, keyword matches, a partial summary and
 * a speaker-name map, through both the PDF and the Markdown exporter. It then searches the output
 * text for expected fragments. The PDF is read back page by page with the com.lowagie reader and
 * text extractor, and the Markdown is read as plain text. Both exporters return a Result, and
 * getOrThrow turns an export failure into a test failure.
 */
package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.history.data.PartialSummaryDto
import ai.garvozo.feature.history.data.SummaryDto
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class SummaryExportTest {
    private val labels = EXPORT_LABELS
    /**
     * Speaker shares of 0.75 and 0.25 are expected as percentages, so 0.75 appears as 75% in both
     * formats. The SPEAKER_0 tag in the summary text must come out in Markdown as the mapped name
     * in bold.
     */
    private val summary = SummaryDto(
        id = "s1", status = "COMPLETED", title = "Budget review", createdAt = "2026-03-02T10:00:00Z",
        startedAt = "2026-03-02T10:00:00Z", summary = "[SPEAKER_0] proposed a smaller budget.",
        topics = listOf(SummaryDto.Topic("budget", "cut by ten percent")),
        actionItems = listOf(SummaryDto.ActionItem("Send the figures", "Ana", "Friday")),
        risks = listOf("supplier delay"), participants = listOf("Ana", "Bo"), speakerShares = mapOf("Ana" to 0.75, "Bo" to 0.25),
    )
    /**
     * The third segment starts at 65,000 ms, which both exports print as 1:05. Speaker 1 has no
     * entry in names, so the PDF is expected to label it Speaker 1.
     */
    private val segments = listOf(
        TranscriptSegmentDto(0, "We should cut the budget.", 0, 2_000),
        TranscriptSegmentDto(0, "By ten percent.", 2_000, 3_000),
        TranscriptSegmentDto(1, "Agreed.", 65_000, 66_000),
    )
    private val keywords = listOf(HistoryRepository.KeywordMatchDto("k", "budget", 0, null))
    /**
     * This partial summary spans 0 to 60,000 ms and is expected to render as the range 0:00 to
     * 1:00.
     */
    private val partials = listOf(PartialSummaryDto(0, 60_000, "About budget"))
    private val names = mapOf(0 to "Ana")

    @Test
    fun `PDF export holds every section, the action items under their own headers`() = runBlocking {
        val file = File.createTempFile("summary", ".pdf").apply { deleteOnExit() }
        DocumentExporter.exportPdf(file, summary, segments, keywords, partials, names, labels, ExportSections()).getOrThrow()
        val reader = PdfReader(file.path)
        // Text is joined across all pages, so a fragment is found wherever pagination put it.
        val text = (1..reader.numberOfPages).joinToString("\n") { PdfTextExtractor(reader).getTextFromPage(it) }
        // "Task Owner Due" is the table's header row. "Send the figuresAnaFriday" is how the
        // extractor returns one table row whose cells sit side by side.
        for (part in listOf("Budget review", "proposed a smaller budget.", "cut by ten percent", "supplier delay",
                "Task Owner Due", "Send the figuresAnaFriday", "75%", "About budget", "0:00 — 1:00", "Speaker 1", "1:05")) {
            assertTrue(part in text, "missing \"$part\" in:\n$text")
        }
        // A result of at least two pages shows that the transcript was pushed onto a page of its
        // own.
        assertTrue(reader.numberOfPages >= 2, "the transcript starts on its own page")
    }

    @Test
    fun `Markdown export writes the chosen sections only`() = runBlocking {
        val file = File.createTempFile("summary", ".md").apply { deleteOnExit() }
        // A match stamped with wall time is shown from the recording's start, not from when the summary completed.
        val lateMatch = HistoryRepository.KeywordMatchDto("k2", "figures", Instant.parse("2026-03-02T10:01:05Z").toEpochMilli(), null)
        SummaryMarkdownExporter.exportSummary(file, summary.copy(completedAt = "2026-03-02T10:30:00Z"), segments, keywords + lateMatch,
            partials, names, labels, ExportSections(transcript = false)).getOrThrow()
        val md = file.readText()
        for (part in listOf("# Budget review", "## Summary", "**Ana** proposed", "### budget", "- Send the figures (Owner: Ana, Deadline: Friday)",
                "## Risks", "**Attendees:** Ana, Bo", "| Ana | 75% |", "- **budget** (0:00)", "- **figures** (1:05)", "### [0:00 - 1:00]")) {
            assertTrue(part in md, "missing \"$part\" in:\n$md")
        }
        assertFalse("## Transcript" in md)
    }
}

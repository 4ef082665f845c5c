/*
 * Holds the shared PDF building blocks (colours, a Helvetica phrase factory, section heading, body
 * text, bullet line and a two-column info table) plus the date, duration and speaker-text helpers
 * used when exporting summaries. exportPdf switches to Dispatchers.IO and hands all its inputs to
 * SummaryPdfExport, whose execute receives the coroutine scope and supplies the returned Result.
 * export writes a generated document either as a simple A4 PDF, with a HeaderFooterEvent page
 * event titled with the document title, or as plain UTF-8 text. Exceptions thrown while writing
 * inside export's runCatching come back as a failed Result rather than being thrown.
 */
package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.history.data.PartialSummaryDto
import ai.garvozo.feature.history.data.SummaryDto
import com.lowagie.text.Document
import com.lowagie.text.Font
import com.lowagie.text.PageSize
import com.lowagie.text.Paragraph
import com.lowagie.text.Phrase
import com.lowagie.text.pdf.PdfPCell
import com.lowagie.text.pdf.PdfPTable
import com.lowagie.text.pdf.PdfWriter
import java.awt.Color
import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes summaries and generated documents to files: the PDF (OpenPDF) building blocks and colours
 * that [SummaryPdfExport] uses, and the text helpers of [SummaryMarkdownExporter].
 */
object DocumentExporter {
    /**
     * Palette shared with SummaryPdfExport; phrase falls back to TEXT when no colour is passed.
     */
    val PRIMARY = Color(30, 58, 138)
    val HEADING = Color(31, 41, 55)
    val TEXT = Color(33, 37, 41)
    val SECONDARY = Color(90, 98, 110)
    val MUTED = Color(140, 148, 160)
    val LABEL_COLOR = Color(22, 128, 61)
    val ACCENT = Color(79, 70, 229)
    val BULLET = Color(37, 99, 235)
    val WARNING = Color(185, 28, 28)
    val BORDER = Color(220, 224, 230)
    val ZEBRA = Color(246, 248, 250)
    val HEADER_BG = Color(232, 238, 250)
    val SEGMENT_BG = Color(243, 244, 248)

    /** The texts of an exported summary (headings and labels), in the user's language. */
    data class MarkdownLabels(
        val defaultTitle: String,
        val generatedLabel: String,
        val date: String,
        val summaryHeading: String,
        val transcriptTextHeading: String,
        val quoteLabel: String,
        val ownerLabel: String,
        val dueLabel: String,
        val nextStepLabel: String,
        val subject: String,
        val subjectName: String? = null,
        val source: String,
        val topicsHeading: String,
        val decisionsHeading: String,
        val actionItemsHeading: String,
        val taskHeader: String,
        val ownerHeader: String,
        val dueHeader: String,
        val questionsHeading: String,
        val risksHeading: String,
        val attendeesLabel: String,
        val tagsLabel: String,
        val speakerShareHeading: String,
        val keywordsHeading: String,
        val partialsHeading: String,
        val transcriptHeading: String,
        /** Name of a speaker nobody named; `%d` takes the speaker's id. */
        val unknownSpeaker: String,
    )

    /**
     * The file is written on Dispatchers.IO; whether the export succeeded comes back in the Result
     * that execute returns, unchanged.
     */
    suspend fun exportPdf(
        file: File,
        summary: SummaryDto,
        segments: List<TranscriptSegmentDto>,
        keywordMatches: List<HistoryRepository.KeywordMatchDto>,
        partials: List<PartialSummaryDto>,
        speakerNames: Map<Int, String>,
        markdownLabels: MarkdownLabels,
        sections: ExportSections,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The constructor takes these arguments in a different order from this function's
        // parameters, so check positions when adding one.
        SummaryPdfExport(file, summary, markdownLabels, sections, speakerNames, keywordMatches, partials, segments)
            .execute(this)
    }

    /** A generated document: a PDF when [mimeType] says so, otherwise its text as it is. */
    suspend fun export(file: File, title: String, name: String, content: String?, kind: String, mimeType: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            // Any exception from opening the stream or building the PDF becomes Result.failure
            // instead of reaching the caller.
            runCatching {
                // Only this exact MIME string selects the PDF branch; any other type, such as
                // text/markdown, writes the content as it is.
                if (mimeType == "application/pdf") {
                    FileOutputStream(file).use { out ->
                        val document = Document(PageSize.A4, 50f, 50f, 45f, 50f)
                        // The page event is attached before document.open() so it is in place for
                        // every page the document produces.
                        PdfWriter.getInstance(document, out).pageEvent = HeaderFooterEvent(title)
                        document.open()
                        document.add(Paragraph(phrase(title, 16f, bold = true, color = HEADING)).apply { spacingAfter = 10f })
                        // Each line becomes its own paragraph so line breaks survive; null content
                        // becomes one empty line, giving a PDF with only the title.
                        content.orEmpty().lines().forEach { document.add(Paragraph(phrase(it, 10f, color = TEXT))) }
                        // Closing the document inside use finishes the PDF before the output
                        // stream itself is closed.
                        document.close()
                    }
                } else {
                    // Null content writes an empty file.
                    file.writeText(content.orEmpty(), Charsets.UTF_8)
                }
            }
        }

    /**
     * Every run of text in the exported PDFs is built here: Helvetica at the given size, bold or
     * normal.
     */
    fun phrase(text: String, size: Float, bold: Boolean = false, color: Color = TEXT): Phrase =
        Phrase(text, Font(Font.HELVETICA, size, if (bold) Font.BOLD else Font.NORMAL, color))

    /** An ISO-8601 instant as local date and time; other text is shown as it is. */
    fun formatDate(iso: String?): String {
        // A missing timestamp prints as nothing, not as the text "null".
        if (iso == null) return ""
        // Text that Instant.parse rejects, for example a value without an offset or Z, falls back
        // to the raw string.
        return runCatching {
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.parse(iso).atZone(ZoneId.systemDefault()))
        }.getOrDefault(iso)
    }

    /** Milliseconds as m:ss, or h:mm:ss from an hour on. */
    fun formatTime(ms: Long): String {
        // Integer division drops the sub-second part: 65_000 ms gives 1:05, and 3_725_000 ms gives
        // s = 3725, which is 1:02:05.
        val s = ms / 1000
        return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s % 3600 / 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
    }

    fun addSectionHeading(document: Document, text: String) {
        // Spacing before and after keeps headings apart from the preceding block.
        document.add(Paragraph(phrase(text, 12f, bold = true, color = HEADING)).apply { spacingBefore = 10f; spacingAfter = 6f })
    }

    fun addBody(document: Document, text: String, spacingAfter: Float) {
        document.add(Paragraph(phrase(text, 9f, color = TEXT)).apply { this.spacingAfter = spacingAfter; leading = 13f })
    }

    fun addLine(document: Document, text: String, bulletColor: Color) {
        // A bold bullet in the caller's colour followed by normal text, both at 9 pt.
        val line = Phrase().apply { add(phrase("•  ", 9f, bold = true, color = bulletColor)); add(phrase(text, 9f, color = TEXT)) }
        document.add(Paragraph(line).apply { indentationLeft = 8f; spacingAfter = 2f })
    }

    /** Label/value rows; nothing is drawn for an empty list. */
    fun addInfoTable(document: Document, pairs: List<Pair<String, String>>) {
        if (pairs.isEmpty()) return
        // Relative widths 1:3 give the label column a quarter of the full page width.
        val table = PdfPTable(floatArrayOf(1f, 3f)).apply { widthPercentage = 100f; setSpacingAfter(10f) }
        for ((label, value) in pairs) {
            table.addCell(PdfPCell(phrase(label, 8f, bold = true, color = SECONDARY)).apply { borderColor = BORDER; setPadding(5f) })
            table.addCell(PdfPCell(phrase(value, 9f, color = TEXT)).apply { borderColor = BORDER; setPadding(5f) })
        }
        document.add(table)
    }

    /**
     * Names are passed on unchanged with the tag pattern "Speaker %d"; linkSpeakers differs only
     * in wrapping each name in ** first.
     */
    fun replaceSpeakers(text: String, speakerNames: Map<Int, String>): String =
        replaceSpeakerTags(text, speakerNames, "Speaker %d")

    /** Speaker tags replaced with the speakers' names in bold. */
    fun linkSpeakers(text: String, speakerNames: Map<Int, String>): String =
        replaceSpeakerTags(text, speakerNames.mapValues { "**${it.value}**" }, "Speaker %d")

    /** Single line breaks kept as Markdown hard breaks. */
    fun markdownParagraph(text: String): String = text.trim().lines().joinToString("  \n")

    /**
     * One entry per segment: the speaker's name where the speaker changes, null where the same
     * speaker goes on.
     */
    fun speakerLabels(segments: List<TranscriptSegmentDto>, speakerNames: Map<Int, String>, unknownSpeaker: String): List<String?> =
        segments.mapIndexed { i, s ->
            if (i > 0 && segments[i - 1].speakerId == s.speakerId) null
            else speakerNames[s.speakerId]?.takeIf { it.isNotBlank() } ?: unknownSpeaker.format(s.speakerId)
        }
}

/*
 * Writes one meeting summary to a PDF file on A4 pages with the com.lowagie PDF API, drawing
 * blocks in a fixed order: a colored title block, then summary, topics, analysis, keyword hits,
 * timeline, and last the segment transcript on a new page. Most blocks are drawn only when their
 * ExportSections flag is on and their data is non-empty. All inputs come in through the
 * constructor and are only read. execute is the single entry point and builds the whole document
 * in one pass. Fonts, colors, speaker-name substitution and time formatting come from
 * DocumentExporter, while the two private helpers build the action-item table cells.
 */
package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.history.data.PartialSummaryDto
import ai.garvozo.feature.history.data.SummaryDto
import app.ui.DocumentExporter.MarkdownLabels
import com.lowagie.text.Document
import com.lowagie.text.Element
import com.lowagie.text.PageSize
import com.lowagie.text.Paragraph
import com.lowagie.text.Phrase
import com.lowagie.text.Rectangle
import com.lowagie.text.pdf.PdfPCell
import com.lowagie.text.pdf.PdfPTable
import com.lowagie.text.pdf.PdfWriter
import java.awt.Color
import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import kotlinx.coroutines.CoroutineScope

/**
 * Holds everything one export needs. speakerNames maps integer keys to display names and is passed
 * to replaceSpeakers and speakerLabels. The three lists feed the keyword, timeline and transcript
 * blocks, and each block is skipped when its list is empty.
 */
class SummaryPdfExport(
    private val file: File,
    private val summary: SummaryDto,
    private val labels: MarkdownLabels,
    private val sections: ExportSections,
    private val speakerNames: Map<Int, String>,
    private val keywordMatches: List<HistoryRepository.KeywordMatchDto>,
    private val partialSummaries: List<PartialSummaryDto>,
    private val segments: List<TranscriptSegmentDto>,
) {
    /**
     * Builds the whole PDF inside runCatching, so an exception from opening the file or laying out
     * the document comes back as a failed Result instead of being thrown. The trailing map
     * discards the block's value, so success is Result<Unit>.
     */
    suspend fun execute(scope: CoroutineScope): Result<Unit> = runCatching {
        // use closes the output stream whether the build finishes or throws. FileOutputStream
        // without append starts an existing file at this path over from empty.
        FileOutputStream(file).use { fos ->
            val document = Document(PageSize.A4, 50f, 50f, 45f, 50f)
            // The writer has to be bound to the document before open, or the document has no
            // output to send pages to.
            val writer = PdfWriter.getInstance(document, fos)
            // Registered before open so the first page gets the page event too. The running title
            // falls back to the default label when the summary has no title.
            writer.pageEvent = HeaderFooterEvent(summary.title ?: labels.defaultTitle)
            document.open()

            // Title block: a one-cell, full-width table whose shaded cell holds the title, the
            // date and an optional meta line.
            val headerTable = PdfPTable(1)
            headerTable.widthPercentage = 100f
            headerTable.setSpacingAfter(16f)
            val headerCell = PdfPCell()
            headerCell.backgroundColor = DocumentExporter.PRIMARY
            headerCell.border = Rectangle.NO_BORDER
            headerCell.setPadding(16f)
            headerCell.setPaddingBottom(12f)
            headerCell.addElement(Paragraph(
                DocumentExporter.phrase(summary.title ?: labels.defaultTitle, 18f, bold = true, color = Color.WHITE)).apply {
                spacingAfter = 4f
            })
            headerCell.addElement(Paragraph(
                DocumentExporter.phrase("${labels.date}: ${DocumentExporter.formatDate(summary.createdAt)}", 9f,
                    color = Color(180, 195, 220))))
            // The subject is shown through labels.subjectName when that is set. If the summary has
            // no subject, the value stays null even when a name is set, so it drops out of both
            // the meta line and the info table below.
            val subjectDisplay = summary.subject?.let { labels.subjectName ?: it }
            // Null parts are dropped before joining, so subject and owner without a source give
            // "subject  •  owner".
            val metaParts = listOfNotNull(subjectDisplay, summary.source, summary.owner)
            // The meta line belongs to the summary section, so turning that section off leaves
            // only the title and date in the header.
            if (metaParts.isNotEmpty() && sections.summary) {
                headerCell.addElement(Paragraph(
                    DocumentExporter.phrase(metaParts.joinToString("  •  "), 9f, color = Color(140, 165, 200))).apply {
                    spacingBefore = 6f
                })
            }
            headerTable.addCell(headerCell)
            document.add(headerTable)

            // Summary box: the label and the text go into one Phrase, so the bold label runs
            // inline before the text instead of standing as its own paragraph.
            if (sections.summary && !summary.summary.isNullOrBlank()) {
                val sumTable = PdfPTable(1)
                sumTable.widthPercentage = 100f
                sumTable.setSpacingAfter(12f)
                val sumCell = PdfPCell()
                sumCell.backgroundColor = Color(235, 248, 240)
                sumCell.borderColor = DocumentExporter.LABEL_COLOR
                sumCell.borderWidth = 1f
                sumCell.setPadding(10f)
                sumCell.paddingLeft = 14f
                val boldPhrase = DocumentExporter.phrase("${labels.summaryHeading}: ", 9f, bold = true, color = DocumentExporter.LABEL_COLOR)
                val valuePhrase = DocumentExporter.phrase(summary.summary, 10f, color = DocumentExporter.TEXT)
                val combinedPhrase = Phrase().apply { add(boldPhrase); add(valuePhrase) }
                sumCell.addElement(Paragraph(combinedPhrase))
                sumTable.addCell(sumCell)
                document.add(sumTable)
            }

            // Full transcript text, passed through replaceSpeakers with the name map. It is
            // governed by the summary flag, separately from the segment transcript that
            // sections.transcript controls.
            if (sections.summary && !summary.transcript.isNullOrBlank()) {
                DocumentExporter.addSectionHeading(document, labels.transcriptTextHeading)
                val transcriptText = DocumentExporter.replaceSpeakers(summary.transcript, speakerNames)
                DocumentExporter.addBody(document, transcriptText, 12f)
            }

            // Repeats subject, source and owner as label/value pairs. Any pair whose value is null
            // is left out, so the list is empty when all three are missing.
            if (sections.summary) {
                val infoPairs = listOfNotNull(
                    subjectDisplay?.let { labels.subject to it },
                    summary.source?.let { labels.source to it },
                    summary.owner?.let { labels.ownerLabel to it },
                )
                DocumentExporter.addInfoTable(document, infoPairs)
            }

            // Each topic becomes a bold title and an indented, smaller summary paragraph. The
            // topic text also goes through replaceSpeakers.
            if (sections.topics && summary.topics.isNotEmpty()) {
                DocumentExporter.addSectionHeading(document, labels.topicsHeading)
                for (t in summary.topics) {
                    document.add(Paragraph(
                        DocumentExporter.phrase(t.title, 10f, bold = true, color = DocumentExporter.HEADING)
                    ).apply { spacingBefore = 6f; spacingAfter = 2f; indentationLeft = 8f })
                    val topicText = DocumentExporter.replaceSpeakers(t.summary, speakerNames)
                    document.add(Paragraph(
                        DocumentExporter.phrase(topicText, 9f, color = DocumentExporter.SECONDARY)
                    ).apply { spacingAfter = 6f; indentationLeft = 8f; leading = 13f })
                }
            }

            // Everything in this block is gated by the analysis flag, and each part is skipped
            // again when its own list is empty, so a summary without analysis data adds nothing
            // here.
            if (sections.analysis) {
                // All risks share one cell, so they render as a single boxed block with a thick
                // left edge.
                if (summary.risks.isNotEmpty()) {
                    DocumentExporter.addSectionHeading(document, labels.risksHeading)
                    val warnTable = PdfPTable(1)
                    warnTable.widthPercentage = 100f
                    warnTable.setSpacingAfter(8f)
                    val warnCell = PdfPCell()
                    warnCell.backgroundColor = Color(253, 237, 237)
                    warnCell.borderColor = DocumentExporter.WARNING
                    warnCell.borderWidth = 0.5f
                    warnCell.borderWidthLeft = 3f
                    warnCell.setPadding(10f)
                    for (w in summary.risks) {
                        warnCell.addElement(Paragraph(
                            DocumentExporter.phrase("⚠  $w", 9f, color = DocumentExporter.WARNING)).apply { spacingAfter = 3f })
                    }
                    warnTable.addCell(warnCell)
                    document.add(warnTable)
                }

                if (summary.actionItems.isNotEmpty()) {
                    DocumentExporter.addSectionHeading(document, labels.actionItemsHeading)
                    // Three columns in relative widths 3 : 1.2 : 1.2. At full width the task
                    // column therefore takes about 56 percent (3 of 5.4).
                    val actionTable = PdfPTable(floatArrayOf(3f, 1.2f, 1.2f))
                    actionTable.widthPercentage = 100f
                    actionTable.setSpacingAfter(10f)
                    actionTable.addCell(headerCell(labels.taskHeader))
                    actionTable.addCell(headerCell(labels.ownerHeader))
                    actionTable.addCell(headerCell(labels.dueHeader))
                    // Odd indexes are shaded, so the first item is white, the second shaded, and
                    // so on. A missing owner or due date shows as a dash.
                    for ((i, ai) in summary.actionItems.withIndex()) {
                        val zebra = i % 2 == 1
                        actionTable.addCell(bodyCell(ai.task, zebra))
                        actionTable.addCell(bodyCell(ai.owner ?: "-", zebra))
                        actionTable.addCell(bodyCell(ai.due ?: "-", zebra))
                    }
                    document.add(actionTable)
                }

                if (summary.questions.isNotEmpty()) {
                    DocumentExporter.addSectionHeading(document, labels.questionsHeading)
                    // Questions and decisions both use addLine, in different colors. The empty
                    // paragraph afterwards only adds 6 points of space before the next block.
                    for (q in summary.questions) DocumentExporter.addLine(document, q, DocumentExporter.LABEL_COLOR)
                    document.add(Paragraph().apply { spacingAfter = 6f })
                }

                if (summary.decisions.isNotEmpty()) {
                    DocumentExporter.addSectionHeading(document, labels.decisionsHeading)
                    for (d in summary.decisions) DocumentExporter.addLine(document, d, DocumentExporter.BULLET)
                    document.add(Paragraph().apply { spacingAfter = 6f })
                }

                // Tags and attendees are not headed sections. Each is a single line with a small
                // bold label followed by the comma-joined values.
                if (summary.tags.isNotEmpty()) {
                    val tagsPhrase = Phrase().apply {
                        add(DocumentExporter.phrase("${labels.tagsLabel}: ", 8f, bold = true, color = DocumentExporter.SECONDARY))
                        add(DocumentExporter.phrase(summary.tags.joinToString(", "), 9f, color = DocumentExporter.TEXT))
                    }
                    document.add(Paragraph(tagsPhrase).apply { spacingAfter = 4f })
                }

                if (summary.participants.isNotEmpty()) {
                    val partPhrase = Phrase().apply {
                        add(DocumentExporter.phrase("${labels.attendeesLabel}: ", 8f, bold = true, color = DocumentExporter.SECONDARY))
                        add(DocumentExporter.phrase(summary.participants.joinToString(", "), 9f, color = DocumentExporter.TEXT))
                    }
                    document.add(Paragraph(partPhrase).apply { spacingAfter = 8f })
                }

                // When speakerShares is null or empty, no heading or table is drawn.
                summary.speakerShares?.let { scores ->
                    if (scores.isNotEmpty()) {
                        DocumentExporter.addSectionHeading(document, labels.speakerShareHeading)
                        val spTable = PdfPTable(floatArrayOf(2f, 1f))
                        // Spans 60 percent of the text width and is pinned to the left margin
                        // instead of centered.
                        spTable.widthPercentage = 60f
                        spTable.horizontalAlignment = Element.ALIGN_LEFT
                        spTable.setSpacingAfter(12f)
                        // Rows are sorted largest share first, so the zebra pattern follows sorted
                        // order, not map order. A share prints as value times 100 truncated toward
                        // zero: 0.456 becomes 45% and 0.999 becomes 99%.
                        scores.entries.sortedByDescending { it.value }.forEachIndexed { idx, (name, score) ->
                            val zebra = idx % 2 == 1
                            val nameCell = PdfPCell(Phrase(DocumentExporter.phrase(name, 9f, bold = true, color = DocumentExporter.TEXT)))
                            nameCell.backgroundColor = if (zebra) DocumentExporter.ZEBRA else Color.WHITE
                            nameCell.borderColor = DocumentExporter.BORDER
                            nameCell.borderWidth = 0.5f
                            nameCell.setPadding(5f)
                            spTable.addCell(nameCell)
                            val scoreCell = PdfPCell(Phrase(DocumentExporter.phrase("${(score.toFloat() * 100).toInt()}%", 9f, color = DocumentExporter.ACCENT)))
                            scoreCell.backgroundColor = if (zebra) DocumentExporter.ZEBRA else Color.WHITE
                            scoreCell.borderColor = DocumentExporter.BORDER
                            scoreCell.borderWidth = 0.5f
                            scoreCell.setPadding(5f)
                            scoreCell.horizontalAlignment = Element.ALIGN_RIGHT
                            spTable.addCell(scoreCell)
                        }
                        document.add(spTable)
                    }
                }
            }

            if (sections.keywords && keywordMatches.isNotEmpty()) {
                DocumentExporter.addSectionHeading(document, labels.keywordsHeading)
                // Reference point for keyword times: startedAt when present, otherwise createdAt.
                // A value that Instant.parse rejects as an ISO instant yields 0, which below means
                // raw timestamps are shown.
                val summaryStartMs = try {
                    Instant.parse(summary.startedAt ?: summary.createdAt).toEpochMilli()
                } catch (_: Exception) { 0L }
                val kwTable = PdfPTable(floatArrayOf(2f, 1f))
                kwTable.widthPercentage = 70f
                kwTable.horizontalAlignment = Element.ALIGN_LEFT
                kwTable.setSpacingAfter(12f)
                // Example: with a start of 1,000,000, a match at 1,065,000 gives 65,000 and one at
                // 990,000 gives 0. With a start of 0 the raw timestamp is used. Rows alternate
                // white and shaded by index.
                for ((i, m) in keywordMatches.withIndex()) {
                    // Shown relative to the recording start when it could be parsed, never negative.
                    val relSec = (if (summaryStartMs > 0) m.timestamp - summaryStartMs else m.timestamp).coerceAtLeast(0L)
                    val zebra = i % 2 == 1
                    val kwCell = PdfPCell(Phrase(DocumentExporter.phrase(m.keyword, 9f, bold = true, color = DocumentExporter.TEXT)))
                    kwCell.backgroundColor = if (zebra) DocumentExporter.ZEBRA else Color.WHITE
                    kwCell.borderColor = DocumentExporter.BORDER
                    kwCell.borderWidth = 0.5f
                    kwCell.setPadding(5f)
                    kwTable.addCell(kwCell)
                    val timeCell = PdfPCell(Phrase(DocumentExporter.phrase(DocumentExporter.formatTime(relSec), 9f, color = DocumentExporter.SECONDARY)))
                    timeCell.backgroundColor = if (zebra) DocumentExporter.ZEBRA else Color.WHITE
                    timeCell.borderColor = DocumentExporter.BORDER
                    timeCell.borderWidth = 0.5f
                    timeCell.setPadding(5f)
                    kwTable.addCell(timeCell)
                }
                document.add(kwTable)
            }

            // Each partial summary gets a bold start-to-end range line and an indented text
            // paragraph, in list order. Nothing is sorted here.
            if (sections.timeline && partialSummaries.isNotEmpty()) {
                DocumentExporter.addSectionHeading(document, labels.partialsHeading)
                for (ps in partialSummaries) {
                    val timeRange = "${DocumentExporter.formatTime(ps.start)} — ${DocumentExporter.formatTime(ps.end)}"
                    document.add(Paragraph(
                        DocumentExporter.phrase(timeRange, 9f, bold = true, color = DocumentExporter.ACCENT)
                    ).apply { spacingBefore = 8f; spacingAfter = 2f })
                    val partialText = DocumentExporter.replaceSpeakers(ps.text, speakerNames)
                    document.add(Paragraph(
                        DocumentExporter.phrase(partialText, 9f, color = DocumentExporter.TEXT)
                    ).apply { spacingAfter = 6f; indentationLeft = 8f; leading = 13f })
                }
            }

            if (sections.transcript && segments.isNotEmpty()) {
                // The segment transcript always starts on a fresh page, below a dark full-width
                // heading bar.
                document.newPage()
                val headerT = PdfPTable(1)
                headerT.widthPercentage = 100f
                headerT.setSpacingAfter(12f)
                val hCell = PdfPCell(Phrase(DocumentExporter.phrase(labels.transcriptHeading, 14f, bold = true, color = Color.WHITE)))
                hCell.backgroundColor = DocumentExporter.HEADING
                hCell.border = Rectangle.NO_BORDER
                hCell.setPadding(12f)
                headerT.addCell(hCell)
                document.add(headerT)

                // Speaker labels are looked up by segment index. Where the entry is null, that
                // segment gets no speaker row, and its text follows the previous paragraph
                // directly.
                val speakers = DocumentExporter.speakerLabels(segments, speakerNames, labels.unknownSpeaker)
                for ((i, s) in segments.withIndex()) {
                    val speaker = speakers[i]
                    val ts = DocumentExporter.formatTime(s.startTime)
                    if (speaker != null) {
                        // Speaker row: the name in bold with the segment's start time beside it,
                        // boxed with a 3 point accent-colored left edge.
                        val speakerTable = PdfPTable(1)
                        speakerTable.widthPercentage = 100f
                        speakerTable.setSpacingBefore(10f)
                        speakerTable.setSpacingAfter(4f)
                        val spPhrase = Phrase()
                        spPhrase.add(DocumentExporter.phrase(speaker, 9f, bold = true, color = DocumentExporter.PRIMARY))
                        spPhrase.add(DocumentExporter.phrase("  $ts", 8f, color = DocumentExporter.MUTED))
                        val spCell = PdfPCell(spPhrase)
                        spCell.backgroundColor = DocumentExporter.SEGMENT_BG
                        spCell.borderColor = DocumentExporter.BORDER
                        spCell.borderWidth = 0.5f
                        spCell.borderWidthLeft = 3f
                        spCell.borderColorLeft = DocumentExporter.ACCENT
                        spCell.setPadding(6f)
                        spCell.paddingLeft = 10f
                        speakerTable.addCell(spCell)
                        document.add(speakerTable)
                    }
                    document.add(Paragraph(
                        DocumentExporter.phrase(s.text, 9f, color = DocumentExporter.TEXT)
                    ).apply { spacingAfter = 3f; indentationLeft = 10f; leading = 13f })
                }
            }

            // Closing finishes the PDF. It has to run inside use, before the stream is closed, or
            // the file is left incomplete.
            document.close()
        }
    }.map { }

    /**
     * Header-row cell of the action table: small bold text on the header background, with thin
     * borders.
     */
    private fun headerCell(text: String): PdfPCell {
        val cell = PdfPCell(Phrase(DocumentExporter.phrase(text, 8f, bold = true, color = DocumentExporter.PRIMARY)))
        cell.backgroundColor = DocumentExporter.HEADER_BG
        cell.borderColor = DocumentExporter.BORDER
        cell.borderWidth = 0.5f
        cell.setPadding(6f)
        return cell
    }

    /**
     * Body cell of the action table. A true zebra value picks the shaded background for alternate
     * rows; otherwise the cell is white.
     */
    private fun bodyCell(text: String, zebra: Boolean): PdfPCell {
        val cell = PdfPCell(Phrase(DocumentExporter.phrase(text, 9f, color = DocumentExporter.TEXT)))
        cell.backgroundColor = if (zebra) DocumentExporter.ZEBRA else Color.WHITE
        cell.borderColor = DocumentExporter.BORDER
        cell.borderWidth = 0.5f
        cell.setPadding(6f)
        return cell
    }
}

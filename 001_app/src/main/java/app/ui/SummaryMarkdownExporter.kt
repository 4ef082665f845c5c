/*
 * Builds a Markdown report for one recorded summary and writes it to a file as UTF-8.
 * exportSummary runs on the IO dispatcher and fills a single StringBuilder in a fixed order: title
 * and generated date, overview, topics, analysis lists, keyword hits, partial summaries, and
 * transcript. Each part is gated by its ExportSections flag and is skipped when its data is empty.
 * Dates, times, paragraphs and speaker links are formatted by DocumentExporter helpers. Any
 * exception thrown while building or writing is returned as a failed Result instead of being
 * thrown.
 */
package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.history.data.PartialSummaryDto
import ai.garvozo.feature.history.data.SummaryDto
import java.io.File
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SummaryMarkdownExporter {

    /**
     * The file is touched only after the whole text is built, so a failure while assembling
     * sections leaves an existing file as it was.
     */
    suspend fun exportSummary(
        file: File,
        summary: SummaryDto,
        transcript: List<TranscriptSegmentDto>,
        keywords: List<HistoryRepository.KeywordMatchDto>,
        partials: List<PartialSummaryDto>,
        speakers: Map<Int, String>,
        labels: DocumentExporter.MarkdownLabels,
        sections: ExportSections,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val sb = StringBuilder()

            // Only a null title falls back to the default label, so an empty title still produces
            // a bare "# " heading.
            val title = summary.title ?: labels.defaultTitle
            sb.appendLine("# $title")
            sb.appendLine("*${labels.generatedLabel}: ${DocumentExporter.formatDate(summary.createdAt)}*")
            sb.appendLine()

            if (sections.summary) {
                // The quote and details lines are nested here, so they are dropped when the
                // summary text is null or blank even if they have values.
                summary.summary?.takeIf { it.isNotBlank() }?.let { overview ->
                    sb.appendLine("## ${labels.summaryHeading}")
                    sb.appendLine()
                    sb.appendLine(DocumentExporter.markdownParagraph(DocumentExporter.linkSpeakers(overview, speakers)))
                    sb.appendLine()

                    summary.keyQuote?.takeIf { it.isNotBlank() }?.let { quote ->
                        sb.appendLine("> **${labels.quoteLabel}:** $quote")
                        sb.appendLine()
                    }

                    // Owner, due date and next step share a single quoted line
                    val details = listOfNotNull(
                        summary.owner?.let { "${labels.ownerLabel}: $it" },
                        summary.due?.let { "${labels.dueLabel}: $it" },
                        summary.nextStep?.let { "${labels.nextStepLabel}: $it" },
                    )
                    if (details.isNotEmpty()) {
                        sb.appendLine("> ${details.joinToString(" | ")}")
                        sb.appendLine()
                    }
                }
            }

            // Each topic becomes a level-three heading followed by its summary, with speaker
            // references passed through linkSpeakers.
            if (sections.topics && summary.topics.isNotEmpty()) {
                sb.appendLine("## ${labels.topicsHeading}")
                sb.appendLine()
                summary.topics.forEach { topic ->
                    sb.appendLine("### ${topic.title}")
                    sb.appendLine(DocumentExporter.markdownParagraph(DocumentExporter.linkSpeakers(topic.summary, speakers)))
                    sb.appendLine()
                }
            }

            // Each list here gets its own heading only when it has entries, while attendees and
            // tags are bold inline lines rather than sections.
            if (sections.analysis) {
                if (summary.decisions.isNotEmpty()) {
                    sb.appendLine("## ${labels.decisionsHeading}")
                    sb.appendLine()
                    summary.decisions.forEach { sb.appendLine("- $it") }
                    sb.appendLine()
                }

                if (summary.actionItems.isNotEmpty()) {
                    sb.appendLine("## ${labels.actionItemsHeading}")
                    sb.appendLine()
                    summary.actionItems.forEach { item ->
                        val meta = listOfNotNull(item.owner?.let { "Owner: $it" }, item.due?.let { "Deadline: $it" }).joinToString(", ")
                        sb.appendLine("- ${item.task}${if (meta.isNotEmpty()) " ($meta)" else ""}")
                    }
                    sb.appendLine()
                }

                if (summary.questions.isNotEmpty()) {
                    sb.appendLine("## ${labels.questionsHeading}")
                    sb.appendLine()
                    summary.questions.forEach { sb.appendLine("- $it") }
                    sb.appendLine()
                }

                if (summary.risks.isNotEmpty()) {
                    sb.appendLine("## ${labels.risksHeading}")
                    sb.appendLine()
                    summary.risks.forEach { sb.appendLine("- $it") }
                    sb.appendLine()
                }

                if (summary.participants.isNotEmpty()) {
                    sb.appendLine("**${labels.attendeesLabel}:** ${summary.participants.joinToString(", ")}")
                    sb.appendLine()
                }

                if (summary.tags.isNotEmpty()) {
                    sb.appendLine("**${labels.tagsLabel}:** ${summary.tags.joinToString(", ")}")
                    sb.appendLine()
                }

                // Shares are read as fractions and listed from highest to lowest; toInt truncates,
                // so 0.456 prints as 45%.
                summary.speakerShares?.takeIf { it.isNotEmpty() }?.let { shares ->
                    sb.appendLine("## ${labels.speakerShareHeading}")
                    sb.appendLine()
                    sb.appendLine("| Speaker | % |")
                    sb.appendLine("|---------|---|")
                    shares.entries.sortedByDescending { it.value }.forEach { (speaker, pct) ->
                        sb.appendLine("| $speaker | ${(pct * 100).toInt()}% |")
                    }
                    sb.appendLine()
                }
            }

            if (sections.keywords && keywords.isNotEmpty()) {
                sb.appendLine("## ${labels.keywordsHeading}")
                sb.appendLine()
                // Falls back to createdAt when startedAt is null; an unparsable value yields 0,
                // which makes offsets below use raw keyword timestamps instead of subtracting a
                // start time.
                val recordingStart = try {
                    val startText = summary.startedAt ?: summary.createdAt
                    Instant.parse(startText).toEpochMilli()
                } catch (_: Exception) {
                    0L
                }
                keywords.forEach { match ->
                    val offset = if (recordingStart > 0) match.timestamp - recordingStart else match.timestamp
                    // A keyword stamped before the start time would give a negative offset, so it
                    // is clamped to zero.
                    val safeOffset = offset.coerceAtLeast(0L)
                    sb.appendLine("- **${match.keyword}** (${DocumentExporter.formatTime(safeOffset)})")
                }
                sb.appendLine()
            }

            if (sections.timeline && partials.isNotEmpty()) {
                sb.appendLine("## ${labels.partialsHeading}")
                sb.appendLine()
                // Each partial is headed by its start and end times in brackets, followed by its
                // text with speaker links applied.
                partials.forEach { partial ->
                    val range = "${DocumentExporter.formatTime(partial.start)} - ${DocumentExporter.formatTime(partial.end)}"
                    sb.appendLine("### [$range]")
                    sb.appendLine(DocumentExporter.markdownParagraph(DocumentExporter.linkSpeakers(partial.text, speakers)))
                    sb.appendLine()
                }
            }

            if (sections.transcript && transcript.isNotEmpty()) {
                // A horizontal rule separates the transcript from the summary sections above it.
                sb.appendLine("---")
                sb.appendLine()
                sb.appendLine("## ${labels.transcriptHeading}")
                sb.appendLine()

                // A speaker header is written only when the lookup for that segment's index is
                // non-null, so segments with no label continue under the previous header.
                val speakerLabels = DocumentExporter.speakerLabels(transcript, speakers, labels.unknownSpeaker)
                transcript.forEachIndexed { index, segment ->
                    speakerLabels[index]?.let { label ->
                        val time = DocumentExporter.formatTime(segment.startTime)
                        sb.appendLine()
                        sb.appendLine("**$label ($time)**")
                        sb.appendLine()
                    }
                    // Unlike the other sections, transcript text is not passed through
                    // linkSpeakers.
                    sb.appendLine(DocumentExporter.markdownParagraph(segment.text))
                }
            }

            // writeText replaces any existing content of the file.
            file.writeText(sb.toString(), Charsets.UTF_8)
            // Unit is returned explicitly so that runCatching yields Result<Unit> no matter what
            // the last statement would evaluate to.
            Unit
        }
    }
}

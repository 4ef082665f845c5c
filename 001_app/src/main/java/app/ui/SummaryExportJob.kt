package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.history.data.PartialSummaryDto
import ai.garvozo.feature.history.data.SummaryDto
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Exports a summary as PDF or Markdown.
 *
 * The save location is chosen on [Dispatchers.IO]; if none is chosen nothing happens.
 * Otherwise the summary is written in [format] and the outcome is shown on
 * [snackbarHostState]: [successFormat] with the file name on success,
 * [errorFormat] with the error message (empty if none) on failure.
 */
internal class SummaryExportJob(
    private val format: ExportFormat,
    private val summary: SummaryDto,
    private val segments: List<TranscriptSegmentDto>,
    private val keywordMatches: List<HistoryRepository.KeywordMatchDto>,
    private val partials: List<PartialSummaryDto>,
    private val speakerNames: Map<Int, String>,
    private val markdownLabels: DocumentExporter.MarkdownLabels,
    private val sections: ExportSections,
    private val chooserTitle: String,
    private val defaultFileName: String,
    private val snackbarHostState: SnackbarHostState,
    private val successFormat: String,
    private val errorFormat: String,
) {
    suspend fun runExport(scope: CoroutineScope) {
        // Only choosing the location runs on Dispatchers.IO; the export and the snackbars run in
        // the caller's context.
        val file = withContext(Dispatchers.IO) {
            SaveLocationChooser(chooserTitle, defaultFileName).runChooser(scope)
        }
        // A cancelled chooser ends the job here, so nothing is written and no snackbar is shown.
        val file2 = file ?: return
        // The when covers both formats, so adding a new ExportFormat value makes this fail to
        // compile until it is handled.
        val result = when (format) {
            ExportFormat.PDF -> DocumentExporter.exportPdf(
                file = file2,
                summary = summary,
                segments = segments,
                keywordMatches = keywordMatches,
                partials = partials,
                speakerNames = speakerNames,
                markdownLabels = markdownLabels,
                sections = sections,
            )

            ExportFormat.MARKDOWN -> SummaryMarkdownExporter.exportSummary(
                file = file2,
                summary = summary,
                transcript = segments,
                keywords = keywordMatches,
                partials = partials,
                speakers = speakerNames,
                labels = markdownLabels,
                sections = sections,
            )
        }
        // The two checks exclude each other: a success has no exception and a failure is never a
        // success.
        if (result.isSuccess) {
            // successFormat must hold one placeholder for the file name, for example "Saved %s"
            // with "summary.pdf".
            snackbarHostState.showSnackbar(String.format(successFormat, file2.name))
        }
        result.exceptionOrNull()?.let {
            // A null message becomes an empty string, so the text still formats.
            snackbarHostState.showSnackbar(String.format(errorFormat, it.message.orEmpty()))
        }
    }
}

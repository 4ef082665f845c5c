/*
 * Renders one partial summary as a Compose card body: a header row with the start–end range, an
 * optional time-of-day line and an optional label chip, then the summary text below a small
 * spacer. Date and time strings come from DocumentExporter, and sizes come from Dimens. renderCard
 * is composable, so it must be called from a composable context.
 */
package app.ui

import ai.garvozo.feature.history.data.PartialSummaryDto
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

class PartialSummaryCard(
	private val summary: String,
	private val dto: PartialSummaryDto,
	private val label: String?,
) {
	@Composable
	fun renderCard() {
		// This is null when the dto has no time of day, and then the second header line is
		// dropped.
		val timeStr = dto.timeOfDay?.let(DocumentExporter::formatDate)
		// Both ends are always formatted and joined with an en dash, so this line shows even when
		// timeStr is null.
		val dateStr = DocumentExporter.formatTime(dto.start) + " \u2013 " + DocumentExporter.formatTime(dto.end)
		Column(Modifier.padding(Dimens.cardPadding)) {
			Row(
				horizontalArrangement = Arrangement.spacedBy(Dimens.spacingSmall),
				verticalAlignment = Alignment.Top,
			) {
				Column {
					Text(
						dateStr,
						style = MaterialTheme.typography.labelSmall,
						color = MaterialTheme.colorScheme.onSurfaceVariant,
					)
					if (timeStr != null) {
						Text(
							timeStr,
							style = MaterialTheme.typography.labelSmall,
							color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
						)

					}

				}
				// The chip has weight 1, so it fills the row width that the date column leaves
				// free.
				if (label != null) {
					Surface(
						modifier = Modifier.weight(1f),
						shape = RoundedCornerShape(Dimens.cornerRadius),
						color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
					) {
						Text(
							label,
							modifier = Modifier.padding(
								horizontal = Dimens.chipPaddingHorizontal,
								vertical = Dimens.chipPaddingVertical
							),
							style = MaterialTheme.typography.labelSmall,
							fontWeight = FontWeight.SemiBold,
							color = AppColors.themeColor5
						)
					}
				}

			}
			Spacer(modifier = Modifier.height(Dimens.spacingSmall))
			// The line height is 1.3 times the body style's, which spaces out summaries that wrap.
			Text(
				summary,
				style = MaterialTheme.typography.bodyMedium,
				lineHeight = MaterialTheme.typography.bodyMedium.lineHeight * 1.3
			)
		}
	}
}

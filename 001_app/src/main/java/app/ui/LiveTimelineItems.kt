package app.ui

import ai.garvozo.feature.history.data.PartialSummaryDto
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/**
 * One row of the live timeline ([LazyItemsContent]): the item's card, then its [accent] below it.
 * A [fullBleed] card spans the row; otherwise it is as wide as its content.
 */
@Composable
internal fun ItemFrame(accent: @Composable () -> Unit, fullBleed: Boolean = true, content: @Composable () -> Unit) {
    // The card and its accent share spacingXs, both between them and above and below the row.
    Column(Modifier.padding(vertical = Dimens.spacingXs), verticalArrangement = Arrangement.spacedBy(Dimens.spacingXs)) {
        Surface(
            modifier = if (fullBleed) Modifier.fillMaxWidth() else Modifier,
            shape = RoundedCornerShape(Dimens.cardCornerRadius),
            color = AppColors.themeColor3,
            content = content,
        )
        // Placed outside the Surface, so the accent does not take the card's color or shape.
        accent()
    }
}

/** A partial summary, its speaker tags named as renamed live, else by the [renameKey] format ("Speaker %d"). */
@Composable
internal fun ContextContent(context: PartialSummaryDto, speakerOverrides: Map<Int, String>, renameKey: String) {
    // The text and the detail both get the same speaker renaming; a null detail gives no label.
    PartialSummaryCard(
        summary = replaceSpeakerTags(context.text, speakerOverrides, renameKey),
        dto = context,
        label = context.detail?.let { replaceSpeakerTags(it, speakerOverrides, renameKey) },
    ).renderCard()
}

/** A live question and its answer. */
@Composable
internal fun AnswerContent(answer: LiveAnswer) {
    Column(Modifier.padding(Dimens.cardPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spacingSmall)) {
        Text(answer.question, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        Text(answer.answer, style = MaterialTheme.typography.bodyMedium)
    }
}

/** The question asked and not answered yet. */
@Composable
internal fun PendingContent(question: String) {
    Column(Modifier.padding(Dimens.cardPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spacingSmall)) {
        Text(question, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        // Indeterminate, since there is no measure of how far the answer has got.
        LinearProgressIndicator()
    }
}

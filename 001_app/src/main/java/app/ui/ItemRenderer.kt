/*
 * Draws one transcript entry for a lazy list as a colored side bar, then a header with avatar,
 * speaker title and optional timestamp, then the entry text passed through
 * SpeakerDialog.highlightMatches with the search regex. The renderer holds the item list, label
 * formats and speaker-name map from construction. Each renderItem call reads only those fields and
 * the given index, so the index must lie within items.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.text.Regex

class ItemRenderer(
    private val items: List<TranscriptUiModel>,
    private val unknownSpeaker: String,
    private val speakerFormat: String,
    private val names: Map<Int, String>,
    private val nameFormat: String,
    private val regex: Regex?
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val sid = item.speakerId
        // The color comes only from the speaker id, so every entry by one speaker gets the same
        // bar and title color.
        val bg = Color(AvatarColors.avatarColor(sid).toULong())
        // A speaker id of -1 stands for an unknown speaker
        val speakerLabel = if (sid == -1) unknownSpeaker else String.format(speakerFormat, sid)
        // A missing or blank mapped name counts as no name, and the generic speaker label is used
        // instead.
        val mapped = names[sid]
        val displayName = when {
            sid == -1 -> unknownSpeaker
            !mapped.isNullOrBlank() -> mapped
            else -> speakerLabel
        }
        // With speakerFormat "Speaker %d", id 3, mapped "Host" and nameFormat "%s (%s)", the title
        // is "Host (Speaker 3)". If the mapped name equals the generic label, it is shown once.
        val titleText = when {
            sid == -1 -> unknownSpeaker
            (!mapped.isNullOrBlank() && mapped != speakerLabel) -> String.format(nameFormat, mapped, speakerLabel)
            !mapped.isNullOrBlank() -> mapped
            else -> speakerLabel
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(4.dp))
                    .background(bg)
            )
            Spacer(modifier = Modifier.width(Dimens.contentGap))
            // Weight 1 gives the text column all width left after the bar and spacer.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    UserAvatar.drawAvatarOrName(sid, displayName, Dimens.avatarSize)
                    Spacer(modifier = Modifier.width(Dimens.itemGap))
                    Column {
                        Text(titleText, color = bg, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                        // Entries without a timestamp show no second header line.
                        if (item.timestamp != null) {
                            Text(item.timestamp, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(Dimens.itemGap))
                Text(
                    text = SpeakerDialog.highlightMatches(item.text, regex),
                    style = MaterialTheme.typography.bodyMedium,
                    lineHeight = MaterialTheme.typography.bodyMedium.lineHeight * 1.3
                )
            }
        }
    }

}

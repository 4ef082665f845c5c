/*
 * Renders one transcript entry as a row in a lazy list. The row has a coloured vertical bar, then
 * a header with the avatar, the speaker name and an optional edit button, then the message text
 * with search matches highlighted. The class holds the item list, the search regex and keyword
 * set, and three MutableState objects supplied by the caller. The row never writes those states
 * itself; it only hands them, with the item and recordState, to SelectItemAction when the edit
 * button is pressed.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The caller owns the three MutableState fields, so whatever SelectItemAction writes into them is
 * visible outside this row.
 */
class ItemRowContent2(
    private val items: List<TranscriptUiModel2>,
    private val regex: Regex,
    private val keywords: Set<String>,
    private val recordState: RecordState,
    private val selectedSpeakerId: MutableState<Int?>,
    private val isDialogOpen: MutableState<Boolean>,
    private val selectedSpeaker: MutableState<TranscriptUiModel2?>
) {
    /**
     * i must be a valid index into items, or items[i] throws IndexOutOfBoundsException.
     */
    @Composable
    fun renderItem(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // The colour is computed once, so the side bar and the name text always share the same
        // colour for a given speakerId.
        val col = AvatarColors.avatarColor(item.speakerId)
        // The IntrinsicSize.Min height gives the row a bounded height taken from its content, so
        // the bar's fillMaxHeight stretches exactly as tall as the text column.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // This is a 3dp accent strip, clipped with rounded corners and filled with the speaker
            // colour.
            Box(
                Modifier
                    .width(3.dp)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(4.dp))
                    .background(col)
            )
            Spacer(Modifier.width(Dimens.rowGap))
            // weight(1f) gives this column all the width left after the bar and the spacer.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    UserAvatar.drawAvatarOrName(
                        speakerId = item.speakerId,
                        displayName = item.avatarName,
                        size = Dimens.avatarSize
                    )
                    Spacer(Modifier.width(Dimens.gap))
                    // fill = false lets the name column shrink to its text, so the edit button
                    // follows the name directly; a long name is still cut to one line with an
                    // ellipsis.
                    Column(
                        modifier = Modifier.weight(1f, fill = false),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = item.displayName,
                            style = MaterialTheme.typography.labelMedium,
                            color = col,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }

                    // Only speakerId -1 hides the edit button; any other id, including 0, shows
                    // it.
                    if (item.speakerId != -1) {
                        // Each click builds a new SelectItemAction for this item and calls
                        // select() on it.
                        IconButton(
                            onClick = {
                                SelectItemAction(item, recordState, selectedSpeakerId, isDialogOpen, selectedSpeaker).select()
                            },
                            modifier = Modifier.size(Dimens.iconButtonSize)
                                .padding(start = Dimens.iconButtonPadding),
                            content = ChatComposables.instance.editIconLambda
                        )
                    }
                }

                Spacer(Modifier.height(Dimens.gap))
                // The line height is 1.3 times the theme's bodyMedium line height; for example,
                // 20sp becomes 26sp.
                Text(
                    text = SpeakerDialog.highlightMatches(item.text, regex, keywords),
                    style = MaterialTheme.typography.bodyMedium,
                    lineHeight = MaterialTheme.typography.bodyMedium.lineHeight * 1.3
                )
            }
        }
    }
}

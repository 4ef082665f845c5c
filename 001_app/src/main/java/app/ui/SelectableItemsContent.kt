/*
 * Renders one selectable template row for a lazy list: a card with icon text, localized name and
 * description, a cost badge and a checkbox. Selection state lives in the shared selectedItems
 * list, keyed by each template's type string, so every row reads and changes the same list. A row
 * is enabled when it is already selected or when fewer than maxSelect entries are chosen. Card
 * clicks go through a remembered ToggleSelectionClickHandler, and checkbox changes go through a
 * remembered lambda, both built from the same state.
 */
package app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/**
 * itemContent takes the row index, so one instance can serve every row over items; maxSelect caps
 * how many types selectedItems may hold through this UI.
 */
class SelectableItemsContent(
    private val items: List<DocumentTemplate>,
    private val selectedItems: SnapshotStateList<String>,
    private val maxSelect: Int,
    private val coroutineScope: CoroutineScope,
    private val label: String,
    private val snackbarState: SnackbarHostState,
    private val cost: Int,
) {
    @Composable
    fun itemContent(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws.
        val item = items[index]
        val name = stringResource(item.nameRes)
        val description = stringResource(item.descriptionRes)

        // Membership is by type string, so two templates sharing a type show as selected together.
        val isSelected = selectedItems.contains(item.type)
        val canAddMore = selectedItems.size < maxSelect
        // For example, with maxSelect 3 and 3 types chosen, an unselected row gets canAddMore
        // false and is disabled, while selected rows stay enabled so they can still be cleared.
        val isEnabled = isSelected || canAddMore

        Card(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick =
                            remember(isSelected, item, isEnabled, coroutineScope, label) {
                                // Rebuilt only when one of the listed keys changes; selectedItems
                                // and snackbarState are passed in but are not keys.
                                ToggleSelectionClickHandler(
                                    isSelected,
                                    selectedItems,
                                    item,
                                    isEnabled,
                                    coroutineScope,
                                    snackbarState,
                                    label,
                                )
                            },
                    ),
            colors =
                CardDefaults.cardColors(
                    containerColor =
                        if (isSelected) {
                            // Selected rows get a translucent primary tint at 30% alpha;
                            // unselected rows use surfaceVariant at 50%.
                            MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
                        } else {
                            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                        },
                ),
            border =
                if (isSelected) {
                    // Only selected rows get a border.
                    BorderStroke(Dimens.borderWidth, MaterialTheme.colorScheme.primary)
                } else {
                    null
                },
        ) {
            Row(
                modifier = Modifier.padding(Dimens.contentPadding),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Icon text
                Text(
                    text = item.iconText,
                    style = MaterialTheme.typography.titleLarge,
                )

                Spacer(modifier = Modifier.width(Dimens.contentPadding))

                // Content
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top,
                ) {
                    Text(
                        text = name,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = description,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                Spacer(modifier = Modifier.width(Dimens.itemSpacing))

                // Cost badge
                Surface(
                    shape = RoundedCornerShape(Dimens.smallSpacing),
                    color = MaterialTheme.colorScheme.secondaryContainer,
                ) {
                    // Every row shows the same cost from the constructor, not a per-item value.
                    TemplateCostLabel(count = cost)
                }

                Spacer(modifier = Modifier.width(Dimens.smallSpacing))

                // Checkbox
                Checkbox(
                    checked = isSelected,
                    onCheckedChange =
                        remember(isEnabled, item, coroutineScope, label) {
                            {
                                    // selected is the requested new checked state; isSelected is
                                    // not a key because the branch depends only on this value and
                                    // isEnabled.
                                    selected ->
                                if (selected && isEnabled) {
                                    // Appending to the snapshot list recomposes rows that read it,
                                    // which refreshes isSelected and canAddMore everywhere.
                                    selectedItems.add(item.type)
                                } else if (selected && !isEnabled) {
                                    // showSnackbar suspends until the snackbar is dismissed, so it
                                    // runs in a launched coroutine rather than inside the
                                    // callback.
                                    coroutineScope.launch {
                                        snackbarState.showSnackbar(
                                            label,
                                        )
                                    }
                                } else {
                                    // Unchecking removes the type; MutableList.remove drops only
                                    // the first matching entry.
                                    selectedItems.remove(item.type)
                                }
                            }
                        },
                    enabled = isEnabled,
                )
            }
        }
    }
}

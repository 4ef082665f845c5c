/*
 * Draws one navigation drawer row for the keyword list at an index and highlights it when its id
 * matches the state's selected id. A click passes that id to onSelect; the selection change is
 * only reported here, not applied.
 */
package app.ui

import ai.garvozo.feature.keywords.data.KeywordListDto
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// Renders one keyword list as a navigation drawer entry; the selected list shows an open folder.
class KeywordListItemsRenderer(
    private val lists: List<KeywordListDto>,
    private val state: KeywordListsState,
    private val onSelect: (String) -> Unit,
) {
    @Composable
    @Suppress("FunctionNaming")
    fun itemContent(scope: LazyItemScope, i: Int) {
        // The index must lie within lists or the lookup throws; lists is held separately from
        // state.lists.
        val dto = lists[i]
        // A null selectedListId never equals a list id, so in that case no row is selected.
        val isSelected = dto.id == state.selectedListId
        // Only the selected colors and a transparent unselected container are set; every other
        // color falls back to the defaults.
        NavigationDrawerItem(
            label = { Text(dto.name) },
            selected = isSelected,
            onClick = { onSelect(dto.id) },
            icon = {
                Icon(
                    imageVector = if (isSelected) Icons.Outlined.FolderOpen else Icons.Outlined.Folder,
                    contentDescription = null,
                )
            },
            colors = NavigationDrawerItemDefaults.colors(
                selectedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                unselectedContainerColor = Color.Transparent,
                selectedIconColor = MaterialTheme.colorScheme.onSecondaryContainer,
                selectedTextColor = MaterialTheme.colorScheme.onSecondaryContainer,
            ),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/*
 * Keeps the menu's slot contents as values on an object, so each lambda is created once and the
 * same instance is passed on every recomposition; the workspace manager dialog reuses the add icon
 * and the new-workspace placeholder.
 */
package app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Icon and label slots of the workspace selector's menu. */
object WorkspaceComposables {
    /**
     * These icons pass no contentDescription, so accessibility services treat them as decorative.
     */
    val checkIconContent: @Composable () -> Unit = { Icon(Icons.Default.Check, contentDescription = null) }
    /**
     * The two labels are fixed English text, not string resources.
     */
    val newWorkspaceContent: @Composable () -> Unit = { Text("New workspace") }
    val addIconContent: @Composable () -> Unit = { Icon(Icons.Default.Add, contentDescription = null) }
    /**
     * Only the lock icon is sized explicitly, to Dimens.iconSizeSmall.
     */
    val lockIconContent: @Composable () -> Unit = { Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(Dimens.iconSizeSmall)) }
    val manageWorkspaceContent: @Composable () -> Unit = { Text("Manage workspaces") }
    val settingsIconContent: @Composable () -> Unit = { Icon(Icons.Default.Settings, contentDescription = null) }
}

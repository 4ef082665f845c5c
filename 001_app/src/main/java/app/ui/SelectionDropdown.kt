/*
 * A generic dropdown picker built with Compose. A text button shows the current choice's label and
 * opens a menu that lists every item. Picking an item closes the menu first and then reports the
 * item to the caller. The open or closed flag is local remembered state, so the caller owns only
 * the selection and the list.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/** A button showing [selectedItem] (or [label] when none) that opens a menu of [items]. */
@Composable
fun <T> SelectionDropdown(
    label: String,
    items: List<T>,
    selectedItem: T?,
    onItemSelected: (T) -> Unit,
    itemLabel: (T) -> String,
    modifier: Modifier = Modifier,
) {
    // Remembered for each call site across recompositions. It starts closed and goes back to false
    // on dismiss or on any selection.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier) {
        TextButton(onClick = { expanded = true }) {
            // When selectedItem is null the placeholder label is shown. maxLines = 1 keeps a long
            // label from making the button taller.
            Text(selectedItem?.let(itemLabel) ?: label, maxLines = 1)
            Icon(Icons.Default.ArrowDropDown, contentDescription = null)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            items.forEach { item ->
                DropdownMenuItem(
                    text = { Text(itemLabel(item)) },
                    onClick = {
                        expanded = false
                        onItemSelected(item)
                    },
                )
            }
        }
    }
}

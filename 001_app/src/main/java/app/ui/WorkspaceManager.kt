/*
 * The dialogs here read HistoryViewModel2's state and send every user action back as a
 * WorkspaceAction through handleAction, without changing workspaces themselves. The manager dialog
 * keeps only the draft name and colour of a new workspace in local state. Once the state carries a
 * pendingDelete, the delete confirmation is composed beside it, and ColorChoice serves both the
 * create row and each editable card.
 */
package app.ui

import ai.garvozo.WorkspaceDto
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.action_cancel
import garvozo.composeapp.generated.resources.tour_paid_workspace_title
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/** Colours offered when a workspace is created or recoloured. */
private val WORKSPACE_COLORS = listOf("#4F46E5", "#1E88E5", "#43A047", "#FB8C00", "#E53935", "#8E24AA")

/**
 * Workspace management, opened from the selector's "new" and "manage" items: the list (rename,
 * recolour, delete), a field to create one, and the delete confirmation, which can move the
 * workspace's sessions to another workspace first.
 */
@Composable
fun WorkspaceManagerDialog(onDismiss: () -> Unit, viewModel: HistoryViewModel2 = koinInject()) {
    // collectAsState turns the flow into Compose state, and every read of state.value below
    // recomposes the dialog when the view model emits.
    val state = viewModel.state.collectAsState()
    // The draft name and colour survive recompositions but are lost when the dialog leaves
    // composition.
    var newName by remember { mutableStateOf("") }
    // A new workspace starts with the first palette colour, "#4F46E5".
    var newColor by remember { mutableStateOf(WORKSPACE_COLORS.first()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(Res.string.tour_paid_workspace_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spacingMedium)) {
                // The same list snapshot gives both the item count and the data handed to
                // WorkspaceItemContent, so the count and the rendered rows stay in step.
                val list = state.value.list
                val items = WorkspaceItemContent(list, viewModel, state)
                // Capping the height at 360.dp makes a long list scroll inside the dialog instead
                // of pushing the create row out of view.
                LazyColumn(Modifier.heightIn(max = 360.dp), verticalArrangement = Arrangement.spacedBy(Dimens.spacingSmall)) {
                    // Rows are rendered by index, with the LazyItemScope passed along as `this`.
                    items(list.size) { items.renderItem(this, it) }
                }
                // Without canManage the dialog shows only the list, with no field or colour row
                // for creating a workspace.
                if (state.value.canManage) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(newName, { newName = it }, Modifier.weight(1f), singleLine = true, placeholder = WorkspaceComposables.newWorkspaceContent)
                        // A click sends Create with the current name and colour, then clears the
                        // name while keeping the colour for the next one. The button stays
                        // disabled for blank or whitespace-only names, but the name is sent
                        // exactly as typed.
                        IconButton(
                            onClick = { viewModel.handleAction(WorkspaceAction.Create(newName, newColor)); newName = "" },
                            enabled = newName.isNotBlank(),
                            content = WorkspaceComposables.addIconContent,
                        )
                    }
                    // Picking a colour only changes the draft; nothing is sent until the add
                    // button is pressed.
                    ColorChoice(newColor) { newColor = it }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
    )
    // The delete dialog is composed after the manager dialog, not inside it, so both are up at
    // once, and it stays until the state's pendingDelete becomes null.
    state.value.pendingDelete?.let { target -> DeleteWorkspaceDialog(target, state.value.list, viewModel) }
}

/** Confirms deleting [target]: its sessions are deleted with it, or moved to the chosen workspace. */
@Composable
private fun DeleteWorkspaceDialog(target: WorkspaceDto, list: List<WorkspaceDto>, viewModel: HistoryViewModel2) {
    // Keyed on target, so the choice resets to null (delete the sessions) whenever a different
    // workspace is about to be deleted.
    var moveTo by remember(target) { mutableStateOf<String?>(null) }
    // Tapping outside and pressing Cancel both send CancelDelete, while Delete sends ConfirmDelete
    // with the chosen target id, or null when the sessions should be deleted.
    AlertDialog(
        onDismissRequest = { viewModel.handleAction(WorkspaceAction.CancelDelete) },
        title = { Text("Delete \"${target.name}\"?") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spacingSmall)) {
                // The choices are a null entry standing for deleting the sessions, then every
                // workspace except the target, matched by id. Clicking a row stores that row's id,
                // or null for the first row.
                Text("Its sessions are deleted too, unless you move them to another workspace:")
                (listOf<WorkspaceDto?>(null) + list.filter { it.id != target.id }).forEach { ws ->
                    Row(
                        Modifier.fillMaxWidth().clickable { moveTo = ws?.id }.padding(Dimens.spacingSmall),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The null entry is the row labelled "Delete the sessions".
                        Text(ws?.name ?: "Delete the sessions", Modifier.weight(1f))
                        // The check follows moveTo, so on opening it marks the "Delete the
                        // sessions" row, since both that row's id and the initial moveTo are null.
                        if (moveTo == ws?.id) WorkspaceComposables.checkIconContent()
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { viewModel.handleAction(WorkspaceAction.ConfirmDelete(moveTo)) }) { Text("Delete") } },
        dismissButton = { TextButton(onClick = { viewModel.handleAction(WorkspaceAction.CancelDelete) }) { Text(stringResource(Res.string.action_cancel)) } },
    )
}

/** One workspace in the manager: its colour, its name (editable when [canEdit]) and delete. */
@Composable
internal fun WorkspaceCard(
    workspace: WorkspaceDto,
    isSelected: Boolean,
    onRename: (String) -> Unit,
    onSelect: (String?) -> Unit,
    onDelete: () -> Unit,
    canDelete: Boolean,
    canEdit: Boolean,
) {
    // The edit buffer is keyed on the stored name. Unsaved typing survives other recompositions,
    // but the buffer resets as soon as workspace.name changes.
    var name by remember(workspace.name) { mutableStateOf(workspace.name) }
    // The selected workspace's card gets AppColors.selectedCardColor, the others
    // AppColors.cardColor.
    Card(
        colors = CardDefaults.cardColors(containerColor = if (isSelected) AppColors.selectedCardColor else AppColors.cardColor),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(Modifier.padding(Dimens.cardPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spacingSmall)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (canEdit) {
                    OutlinedTextField(name, { name = it }, Modifier.weight(1f), singleLine = true)
                    // Confirming is possible only for a real change: with the stored name "Work",
                    // both "Work" and "   " leave the check button disabled.
                    IconButton(onClick = { onRename(name) }, enabled = name.isNotBlank() && name != workspace.name) {
                        Icon(Icons.Default.Check, contentDescription = null)
                    }
                } else {
                    // Without canEdit the name is plain text and the card shows no colour row.
                    Text(workspace.name, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                }
                // The delete button needs canEdit and canDelete, and never appears for the default
                // workspace.
                if (canEdit && canDelete && !workspace.isDefault) {
                    IconButton(onClick = onDelete) { Icon(Icons.Outlined.Delete, contentDescription = null) }
                }
            }
            // onSelect takes a String?, which Kotlin accepts where ColorChoice expects a (String)
            // -> Unit. The picked palette hex is passed on unchanged.
            if (canEdit) ColorChoice(workspace.color, onSelect)
        }
    }
}

/**
 * Draws one clickable circle per palette colour and marks the one equal to selected; a null or
 * non-palette selected value marks none.
 */
@Composable
private fun ColorChoice(selected: String?, onPick: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spacingSmall)) {
        // Each hex is turned into an opaque ARGB value: "#1E88E5" becomes "FF1E88E5", which parses
        // as 0xFF1E88E5, with "FF" as full alpha.
        WORKSPACE_COLORS.forEach { hex ->
            Box(
                Modifier.size(Dimens.iconSize).background(Color(("FF" + hex.removePrefix("#")).toLong(16)), CircleShape).clickable { onPick(hex) },
                contentAlignment = Alignment.Center,
            ) {
                // Compared ignoring case, so a stored "#1e88e5" still checks the "#1E88E5" circle;
                // the white check sits on top of the colour.
                if (hex.equals(selected, ignoreCase = true)) Icon(Icons.Default.Check, contentDescription = null, tint = Color.White)
            }
        }
    }
}

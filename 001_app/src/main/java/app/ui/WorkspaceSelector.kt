/*
 * Renders workspace-switching controls in Compose: a header button and menu, and a "Move" menu for
 * an open session. The header reads the workspace list, the active id and canManage from
 * HistoryViewModel2's collected state, and sends SetActive back to it. The Move menu sends
 * MoveSession to HistoryViewModel and reports the stored move in a snackbar. Both draw each
 * workspace with a private circular avatar, coloured through parseHexColor, with theme colour and
 * an initial as the fallback. Menu visibility is local remembered state, and workspace data comes
 * only from the collected view-model state, so the UI recomposes whenever either view model emits.
 */
package app.ui

import ai.garvozo.WorkspaceDto
import ai.garvozo.feature.history.data.SummaryDto
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.cd_workspace_management_locked
import garvozo.composeapp.generated.resources.cd_workspace_selector
import garvozo.composeapp.generated.resources.workspace_selector_label
import ui.HistoryEvent

/**
 * Workspace selector button.
 *
 * Behaviour:
 *  - Shows the active workspace's avatar and, when [showDropdown] is set, its name and a chevron.
 *  - Shows a lock icon when workspaces can't be managed; tapping then runs the default action
 *    instead of opening the menu.
 *  - [isEnabled] controls whether the button is tappable; when disabled the label and icons are dimmed.
 */
@Composable
fun WorkspaceSelector(
	showDropdown: Boolean,
	onManageClick: () -> Unit,
	onCreateClick: () -> Unit,
	viewModel: HistoryViewModel2 = koinInject(),
	isEnabled: Boolean = true,
	modifier: Modifier = Modifier
) {
	val workspacesState by viewModel.state.collectAsState()
	val defaultAction = LocalDefaultAction.current
	var showMenu by remember { mutableStateOf(false) }

	// The header falls back in order: the workspace whose id equals activeId, then the default
	// one, then the first in the list. It is null only when the list is empty, and then the label
	// resource is shown instead of a name.
	val active: WorkspaceDto? = workspacesState.list.firstOrNull { it.id == workspacesState.activeId }
		?: workspacesState.list.firstOrNull { it.isDefault }
		?: workspacesState.list.firstOrNull()

	// Only the label and icon tints use this alpha; the avatar is drawn at full strength either
	// way.
	val disabledAlpha = if (isEnabled) 1f else 0.3f

	Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
		Surface(
			modifier = Modifier
				.fillMaxWidth()
				.padding(horizontal = Dimens.horizontalPadding)
				.clickable(enabled = isEnabled) {
					// canManage is read when the tap happens, so a locked state runs
					// LocalDefaultAction and the menu never opens.
					if (!workspacesState.canManage) {
						defaultAction()
					} else {
						showMenu = true
					}
				},
			shape = MaterialTheme.shapes.medium,
			color = MaterialTheme.colorScheme.surfaceContainer,
		) {
			Row(
				modifier = Modifier
					.fillMaxWidth()
					.padding(horizontal = Dimens.spacing, vertical = Dimens.spacing),
				verticalAlignment = Alignment.CenterVertically,
				horizontalArrangement = if (showDropdown) Arrangement.Start else Arrangement.Center
			) {
				WorkspaceAvatar(
					colorHex = active?.color,
					name = active?.name
				)
				if (showDropdown) {
					Spacer(Modifier.width(Dimens.spacing))
					Text(
						text = active?.name ?: stringResource(Res.string.workspace_selector_label),
						style = MaterialTheme.typography.labelLarge,
						color = MaterialTheme.colorScheme.onSurface.copy(alpha = disabledAlpha),
						fontWeight = FontWeight.Medium,
						maxLines = 1,
						overflow = TextOverflow.Ellipsis,
						modifier = Modifier.weight(1f),
					)
					if (!workspacesState.canManage) {
						Icon(
							Icons.Default.Lock,
							contentDescription = stringResource(Res.string.cd_workspace_management_locked),
							modifier = Modifier.size(Dimens.iconSize),
							tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = disabledAlpha),
						)
						Spacer(Modifier.width(Dimens.spacingSmall))
					}
					Icon(
						Icons.Default.KeyboardArrowDown,
						contentDescription = stringResource(Res.string.cd_workspace_selector),
						modifier = Modifier.size(Dimens.iconSize),
						tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = disabledAlpha),
					)
				}
			}
		}

		DropdownMenu(
			expanded = showMenu,
			onDismissRequest = { showMenu = false },
		) {
			// The check mark compares against activeId itself, not the fallback above. So if
			// activeId matches no entry, no row is checked even though the header shows a
			// workspace.
			workspacesState.list.forEach { ws ->
				DropdownMenuItem(
					text = { Text(ws.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
					leadingIcon = {
						WorkspaceAvatar(colorHex = ws.color, name = ws.name)
					},
					trailingIcon = if (ws.id == workspacesState.activeId) WorkspaceComposables.checkIconContent else null,
					onClick = {
						viewModel.handleAction(WorkspaceAction.SetActive(ws.id))
						showMenu = false
					}
				)
			}

			// The divider separates workspace rows from the fixed actions, so it is skipped when
			// no rows were drawn above it.
			if (workspacesState.list.isNotEmpty()) {
				HorizontalDivider()
			}

			// The menu is closed before either callback runs. When management is locked this item
			// shows a lock and runs the default action instead of onCreateClick.
			DropdownMenuItem(
				text = WorkspaceComposables.newWorkspaceContent,
				onClick = {
					showMenu = false
					if (workspacesState.canManage) {
						onCreateClick()
					} else {
						defaultAction()
					}
				},
				leadingIcon = WorkspaceComposables.addIconContent,
				trailingIcon = if (!workspacesState.canManage) WorkspaceComposables.lockIconContent else null,
			)
			// Unlike "new", this item calls onManageClick whether or not canManage is set.
			DropdownMenuItem(
				text = WorkspaceComposables.manageWorkspaceContent,
				onClick = {
					showMenu = false
					onManageClick()
				},
				leadingIcon = WorkspaceComposables.settingsIconContent,
			)
		}
	}
}

/**
 * "Move" in an open session's detail: a menu of the other workspaces the app holds; picking one
 * moves the session there through the history's MoveSession. The move the history keeps is told
 * once in [snackbar], then cleared.
 */
@Composable
fun MoveToWorkspaceMenu(
	summary: SummaryDto,
	history: HistoryViewModel,
	snackbar: SnackbarHostState,
	viewModel: HistoryViewModel2 = koinInject(),
) {
	val workspacesState by viewModel.state.collectAsState()
	val historyState by history.uiState.collectAsState()
	val moved = historyState.lastMovedSession
	// Keyed on the move value, so the effect runs again whenever it changes. showSnackbar suspends
	// until the snackbar is dismissed, and only then is the move cleared. The clear sets the value
	// back to null, which reruns the effect without showing anything.
	LaunchedEffect(moved) {
		if (moved != null) { snackbar.showSnackbar("Moved to ${moved.toWorkspaceName}"); history.onAction(HistoryEvent.ClearLastMovedSession) }
	}
	// The detail keeps the session as it was opened: its list row, or the last pick while the row is hidden, is newer.
	var pickedId by remember(summary.id) { mutableStateOf<String?>(null) }
	// The list row is used only while summaries holds a successful Outcome; in any other state row
	// is null.
	val row = (historyState.summaries as? Outcome.Success)?.data?.find { it.id == summary.id }
	// An example of the order: the row says "a", the pick is "b" and the opened summary says "c",
	// so the current id is "a". With no row it is "b", then "c", and only when all three are null
	// is it the active workspace.
	val currentId = row?.workspaceId ?: pickedId ?: summary.workspaceId ?: workspacesState.activeId
	// The workspace the session already sits in is left out, so it cannot be moved onto itself.
	val targets = workspacesState.list.filter { it.id != currentId }
	var showMenu by remember { mutableStateOf(false) }
	// With no other workspace to move to, neither the button nor the menu is composed.
	if (targets.isEmpty()) return
	Box {
		TextButton(onClick = { showMenu = true }) { Text("Move") }
		DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
			// pickedId is set before MoveSession is sent, so the target drops out of the list even
			// while the row is hidden or not yet updated.
			targets.forEach { ws ->
				DropdownMenuItem(
					text = { Text(ws.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
					leadingIcon = { WorkspaceAvatar(colorHex = ws.color, name = ws.name) },
					onClick = {
						showMenu = false
						pickedId = ws.id
						history.onAction(HistoryEvent.MoveSession(summary.id, ws.id, ws.name))
					},
				)
			}
		}
	}
}

@Composable
private fun WorkspaceAvatar(
	colorHex: String?,
	name: String?,
	size: Dp = Dimens.iconSize
) {
	// runCatching absorbs the NumberFormatException that toLong throws on non-hex characters. Such
	// a colour becomes null and takes the themed fallback.
	val parsed: Color? = colorHex?.let { runCatching { Color(it.parseHexColor()) }.getOrNull() }
	val background = parsed ?: MaterialTheme.colorScheme.secondaryContainer
	// The first character of the name, upper-cased. It is empty when the name is null or empty,
	// and then no letter is drawn.
	val initial = name?.firstOrNull()?.uppercaseChar()?.toString() ?: ""
	Box(
		modifier = Modifier
			.size(size)
			.clip(CircleShape)
			.background(background),
		contentAlignment = Alignment.Center
	) {
		// The initial appears only on the fallback background; a parsed colour is always shown as
		// a plain circle.
		if (parsed == null && initial.isNotEmpty()) {
			Text(
				initial,
				style = MaterialTheme.typography.labelSmall,
				color = MaterialTheme.colorScheme.onSecondaryContainer,
				fontWeight = FontWeight.Bold,
			)
		}
	}
}

/**
 * Returns an ARGB value for Compose's Color(Long). For example, "#336699" is trimmed to "336699",
 * padded to "FF336699", and read as 0xFF336699.
 */
private fun String.parseHexColor(): Long {
	// Accepts RRGGBB or AARRGGBB, with or without a leading #; anything else becomes opaque black
	val cleaned = trim().removePrefix("#")
	// The length alone picks the case. Six digits gain a fully opaque alpha, while eight digits
	// are taken to already carry their own alpha in front.
	val argb = when (cleaned.length) {
		6 -> "FF$cleaned"
		8 -> cleaned
		else -> "FF000000"
	}
	return argb.toLong(16)
}

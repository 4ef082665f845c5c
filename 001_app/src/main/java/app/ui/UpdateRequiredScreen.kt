/*
 * Renders a blocking update screen. The public composable wraps the private content in a full-size
 * background surface. The content stacks several parts in order: an icon, a title and a message
 * that depends on the version. Below those comes either a management command or a download button,
 * then a quit button, an optional URL fallback and a shortened checksum. The only local state is a
 * remembered flag that the download click sets, which reveals the URL. Each field of the optional
 * latest release either falls back or hides its part when missing.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.update_required_managed_instruction
import garvozo.composeapp.generated.resources.update_required_message
import garvozo.composeapp.generated.resources.update_required_message_no_latest
import garvozo.composeapp.generated.resources.update_required_title
import garvozo.composeapp.generated.resources.update_sha256_label
import org.jetbrains.compose.resources.stringResource

/**
 * Full-surface blocking screen shown when an update is required.
 *
 * There is no dismiss: the only actions are the "Download" button, which
 * opens the latest release's download URL, and the "Quit" button, which
 * fires [onQuit]. If the URL could not be opened, it is shown as
 * selectable text instead.
 *
 * When [command] is non-null (by default [SandboxDetector.updateCommand]),
 * the Download button is replaced by that management command as
 * selectable monospace text.
 *
 * [modifier] is applied to the outer Surface, which fills the available
 * size; the inner content is padded and centred.
 */
@Composable
fun UpdateRequiredScreen(
    info: UpdateStatus.ForceUpdate,
    onQuit: () -> Unit,
    modifier: Modifier = Modifier,
    command: String? = SandboxDetector.updateCommand,
) {
    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        UpdateRequiredContent(info = info, command = command, onQuit = onQuit)
    }
}

/**
 * Hashes of 12 characters or fewer pass through unchanged; longer ones keep the first and last 8
 * characters joined by "...", so a 64-character SHA-256 hex string shows as 19 characters.
 */
private fun shortenHash(hash: String): String {
    return if (hash.length <= 12) {
        hash
    } else {
        hash.take(8) + "..." + hash.takeLast(8)
    }
}

@Composable
private fun UpdateRequiredContent(
    info: UpdateStatus.ForceUpdate,
    command: String?,
    onQuit: () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize().padding(Dimens.spacingLarge),
        contentAlignment = Alignment.Center,
    ) {
        // Capping the width at 360dp keeps the full-width button and centred text from stretching
        // across wide windows.
        Column(
            modifier = Modifier.widthIn(max = 360.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon has no content description because the title below carries the meaning for
            // accessibility.
            Icon(
                imageVector = Icons.Filled.SystemUpdate,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSizeLarge),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(modifier = Modifier.height(Dimens.spacingLarge))
            Text(
                text = stringResource(Res.string.update_required_title),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall,
            )
            Spacer(modifier = Modifier.height(Dimens.spacingSmall))
            // The latest release may be absent, so its version is read with safe calls and the
            // message picks one of two resources.
            val latestVersion = info.latest?.version
            val bodyText =
                if (latestVersion != null) {
                    // The message resource is used as a format string, and the version string
                    // fills its placeholder.
                    stringResource(Res.string.update_required_message).format(latestVersion)
                } else {
                    stringResource(Res.string.update_required_message_no_latest)
                }
            Text(
                text = bodyText,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(modifier = Modifier.height(Dimens.spacingExtraLarge))
            // A null or blank URL disables the Download button below, so its click handler only
            // runs with a usable URL.
            val downloadUrl = info.latest?.downloadUrl
            // Remember keeps the flag across recompositions, but it is not saveable state, so it
            // starts false again whenever this content is recreated.
            val urlVisible = remember { mutableStateOf(false) }
            // A management command replaces the Download button, and it also suppresses the
            // checksum line further down, since both only apply to a manual download.
            if (command != null) {
                Text(
                    text = stringResource(Res.string.update_required_managed_instruction),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(modifier = Modifier.height(Dimens.spacingSmall))
                SelectionContainer {
                    Text(
                        text = command,
                        color = MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                    )
                }
            } else {
                // The null check inside onClick narrows the type for the call; the enabled flag
                // already rules out null and blank URLs.
                Button(
                    onClick = {
                        if (downloadUrl != null) {
                            // Show the URL as a fallback only when it could not be opened.
                            val opened = BrowserOpener.openUrl(downloadUrl)
                            // A later successful open sets the flag back to false, which hides a
                            // URL that an earlier failed attempt revealed.
                            urlVisible.value = !opened
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(Dimens.buttonHeight),
                    enabled = !downloadUrl.isNullOrBlank(),
                ) {
                    // Button labels come from the shared UpdateDialogContent object, so they
                    // match the update dialog.
                    UpdateDialogContent.updateRequiredDownloadContent(this)
                }
            }
            Spacer(modifier = Modifier.height(Dimens.spacingSmall))
            // Quit is offered in both branches and is the only way out of the screen.
            TextButton(onClick = onQuit) { UpdateDialogContent.updateQuitContent(this) }
            // In the command branch no click can set the flag, so the URL appears only after the
            // browser failed to open it from the Download button.
            if (urlVisible.value && !downloadUrl.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(Dimens.spacingMedium))
                SelectionContainer {
                    Text(
                        text = downloadUrl,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            val sha = info.latest?.sha256
            // With no command and a non-blank hash, the label resource is formatted with the
            // shortened hash; otherwise nothing is drawn and no spacer is added.
            if (command == null && !sha.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(Dimens.spacingLarge))
                Text(
                    text = stringResource(Res.string.update_sha256_label).format(shortenHash(sha)),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

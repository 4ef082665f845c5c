/*
 * Keeps composable UI pieces as lambda values on a singleton object, so each lambda is built once
 * and the same instance can be handed to slot parameters instead of a new lambda at every call
 * site. A few entries build on others: the tooltip lambda shows the disclaimer lambda, and the
 * three input-bar lambdas differ only in the flags they pass to ChatInputBar. The screen lambda
 * shows SpeakerDialog with fixed values and callbacks that ignore their input.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.action_cancel
import garvozo.composeapp.generated.resources.action_save
import garvozo.composeapp.generated.resources.action_scroll_to_bottom
import garvozo.composeapp.generated.resources.chat_input_placeholder
import garvozo.composeapp.generated.resources.chat_send
import garvozo.composeapp.generated.resources.dialog_edit_speaker_title
import garvozo.composeapp.generated.resources.transcription_diarization_disclaimer

import org.jetbrains.compose.resources.stringResource

/**
 * Shared composable lambdas used by the chat screen, the chat input and the speaker dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object ChatComposables {

    val disclaimerLambda: @Composable () -> Unit = {
        Text(stringResource(Res.string.transcription_diarization_disclaimer))
    }

    /**
     * Passes the disclaimer lambda as tooltip content, so the tooltip text is defined only once.
     */
    val tooltipLambda: @Composable TooltipScope.() -> Unit = {
        PlainTooltip(content = disclaimerLambda)
    }

    /**
     * A null content description keeps this icon out of accessibility announcements; it carries no
     * text of its own.
     */
    val infoIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Default.Info,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * The tint is the onSurfaceVariant color at 60% opacity (alpha 0.6f), fainter than the info
     * icon.
     */
    val editIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Default.Edit, null,
            Modifier.size(Dimens.editIconSize),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
        )
    }

    /**
     * Unlike the decorative icons, this one has a content description, so screen readers can
     * announce the action.
     */
    val scrollDownIconLambda: @Composable () -> Unit = {
        Icon(Icons.Default.KeyboardArrowDown, stringResource(Res.string.action_scroll_to_bottom))
    }

    val placeholderLambda: @Composable () -> Unit = {
        Text(stringResource(Res.string.chat_input_placeholder))
    }

    val aiIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Default.AutoAwesome,
            contentDescription = null,
            modifier = Modifier.size(Dimens.aiIconSize),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    val sendIconLambda: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Send, stringResource(Res.string.chat_send))
    }

    /**
     * All other ChatInputBar parameters take their defaults; this variant passes no flags, the
     * next sets stt, and the one after also sets sttReady.
     */
    val disabledInputLambda: @Composable () -> Unit = { ChatInputBar() }

    val enabledInputLambda: @Composable () -> Unit = { ChatInputBar(stt = true) }

    val sendEnabledLambda: @Composable () -> Unit = { ChatInputBar(stt = true, sttReady = true) }

    val saveButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.action_save))
    }

    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.action_cancel))
    }

    val speakerTitleLambda: @Composable () -> Unit = {
        Text(stringResource(Res.string.dialog_edit_speaker_title))
    }

    /**
     * renameRequest is 0 and both callbacks are function references that discard their input.
     */
    val screenLambda: @Composable () -> Unit = {
        SpeakerDialog(
            speaker = "Maria",
            renameRequest = 0,
            onRegisterRenameHandler = ::noop,
            onDismiss = ::ignoreString,
        )
    }
}

private fun noop() {
}

/**
 * Takes the String that onDismiss supplies and does nothing with it.
 */
private fun ignoreString(s: String) {
}

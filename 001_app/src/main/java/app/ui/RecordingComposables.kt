/*
 * Supplies ready-made composable slot lambdas for the recording screen's buttons, dialogs, tooltip
 * and icons, so callers can pass them straight into Material 3 slot parameters. Each member is a
 * property with a custom getter and no backing field, so every read builds a fresh lambda. Strings
 * come from the generated Res bundle through stringResource, which resolves them when the lambda
 * is composed, not when the property is read. The RowScope receivers fit button content slots, the
 * TooltipScope one fits a tooltip slot, and the plain ones fit title or icon slots.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.cd_start_recording
import garvozo.composeapp.generated.resources.cd_stop_recording
import garvozo.composeapp.generated.resources.dialog_ok
import garvozo.composeapp.generated.resources.label_keyword_list
import garvozo.composeapp.generated.resources.record_mic_local_tooltip
import garvozo.composeapp.generated.resources.record_test_mic_btn_desc
import garvozo.composeapp.generated.resources.record_test_sys_btn_desc
import garvozo.composeapp.generated.resources.record_warning_mac_dnd_btn_settings
import garvozo.composeapp.generated.resources.record_warning_mac_dnd_title

import org.jetbrains.compose.resources.stringResource

object RecordingComposables {
    val dialogOkText: @Composable RowScope.() -> Unit
        get() = {
            Text(stringResource(Res.string.dialog_ok))
        }
    val keywordListTitle: @Composable () -> Unit
        get() = {
            Text(
                stringResource(Res.string.label_keyword_list),
                style = MaterialTheme.typography.titleMedium,
            )
        }
    /**
     * Renders the same text as dialogOkText, so either can fill a dialog button slot.
     */
    val dialogOkTextAlt: @Composable RowScope.() -> Unit get() = { Text(stringResource(Res.string.dialog_ok)) }
    val macDndSettingsText: @Composable RowScope.() -> Unit get() = { Text(stringResource(Res.string.record_warning_mac_dnd_btn_settings)) }
    /**
     * contentDescription is null, so accessibility services treat the icon as decorative; its size
     * comes from Dimens and its tint from the theme's tertiary color.
     */
    val warningIcon: @Composable () -> Unit get() = { Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(Dimens.warningIconSize), tint = MaterialTheme.colorScheme.tertiary) }
    val macDndTitleText: @Composable () -> Unit get() = { Text(stringResource(Res.string.record_warning_mac_dnd_title), style = MaterialTheme.typography.titleLarge) }
    /**
     * The TooltipScope receiver means this can only be invoked inside a tooltip slot, such as the
     * one a tooltip box provides.
     */
    val tooltipContent: @Composable TooltipScope.() -> Unit get() = { PlainTooltip { Text(stringResource(Res.string.record_mic_local_tooltip)) } }
    /**
     * The localized text is passed positionally as contentDescription, so screen readers announce
     * the test action even though no label is shown.
     */
    val testMicIcon: @Composable () -> Unit get() = { Icon(Icons.Default.Build, stringResource(Res.string.record_test_mic_btn_desc)) }
    val testSysIcon: @Composable () -> Unit get() = { Icon(Icons.AutoMirrored.Filled.VolumeUp, stringResource(Res.string.record_test_sys_btn_desc)) }
    /**
     * Tinted onPrimary, the theme color for content drawn over the primary color, and sized by
     * Dimens.recordIconSize.
     */
    val startRecordingIcon: @Composable RowScope.() -> Unit
        get() = {
            Icon(
                Icons.Default.Mic,
                contentDescription = stringResource(Res.string.cd_start_recording),
                modifier = Modifier.size(Dimens.recordIconSize),
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
    /**
     * Shares the start icon's size, so swapping one for the other keeps the icon the same size,
     * but it uses the theme's error tint.
     */
    val stopRecordingIcon: @Composable RowScope.() -> Unit
        get() = {
            Icon(
                Icons.Default.Stop,
                contentDescription = stringResource(Res.string.cd_stop_recording),
                modifier = Modifier.size(Dimens.recordIconSize),
                tint = MaterialTheme.colorScheme.error,
            )
        }
    /**
     * Matches stopRecordingIcon except that it is sized by Dimens.compactIconSize.
     */
    val stopRecordingSmallIcon: @Composable RowScope.() -> Unit
        get() = {
            Icon(
                Icons.Default.Stop,
                contentDescription = stringResource(Res.string.cd_stop_recording),
                modifier = Modifier.size(Dimens.compactIconSize),
                tint = MaterialTheme.colorScheme.error,
            )
        }
}

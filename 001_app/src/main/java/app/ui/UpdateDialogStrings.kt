/*
 * Each label is read through stringResource, so the functions can only be called from composable
 * code and return text for the current locale; the title reuses the About screen's
 * update-available string and the dismiss label the shared cancel string.
 */
package app.ui

import androidx.compose.runtime.Composable
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.common_cancel
import garvozo.composeapp.generated.resources.settings_about_update_available
import garvozo.composeapp.generated.resources.update_action_update
import org.jetbrains.compose.resources.stringResource

/** Title and button labels of the recommended-update dialog. */
object UpdateDialogStrings {
    @Composable
    fun title(): String = stringResource(Res.string.settings_about_update_available)

    @Composable
    fun confirmLabel(): String = stringResource(Res.string.update_action_update)

    @Composable
    fun dismissLabel(): String = stringResource(Res.string.common_cancel)
}

/*
 * Supplies button labels for update dialogs as composable lambdas with a RowScope receiver, so
 * callers can pass them into Row-scoped content slots.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.update_action_quit
import garvozo.composeapp.generated.resources.update_required_action_download
import org.jetbrains.compose.resources.stringResource

object UpdateDialogContent {

  /**
   * The string resource is looked up each time the lambda is composed, not when the object is
   * created.
   */
  val updateRequiredDownloadContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.update_required_action_download))
  }

  /**
   * Same shape as the download label, but shows the quit text.
   */
  val updateQuitContent: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.update_action_quit))
  }
}

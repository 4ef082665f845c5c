/*
 * Holds icon and text content for the keywords screen as fixed lambda values, ready to pass into
 * the content slots of Material 3 components. Each value is built once, when the object is first
 * used. The text lambdas look up their string resource each time they compose, not when the object
 * is created, so the text follows the resources current at that point. The icon lambdas pass no
 * content description, so the icon gives screen readers no label of its own.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.action_cancel
import garvozo.composeapp.generated.resources.action_remove
import garvozo.composeapp.generated.resources.keywords_add_hint_accents
import garvozo.composeapp.generated.resources.keywords_add_keyword_hint
import garvozo.composeapp.generated.resources.keywords_delete_confirm_message
import garvozo.composeapp.generated.resources.keywords_delete_confirm_title
import garvozo.composeapp.generated.resources.keywords_new_list_name_hint
import garvozo.composeapp.generated.resources.upgrade_cta_see_plans
import org.jetbrains.compose.resources.stringResource

/**
 * Composable lambdas for the keywords screen, cached to avoid recreation
 * across recompositions.
 */
@Suppress("unused")
object KeywordComposableSingletons {
    /**
     * The RowScope receiver lets this slot straight into a content parameter whose lambda runs
     * inside a Row, as button content does; the same holds for removeActionText and
     * cancelActionText.
     */
    val upgradeCtaText: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.upgrade_cta_see_plans)) }
    val newListNameHintText: @Composable () -> Unit = { Text(stringResource(Res.string.keywords_new_list_name_hint)) }
    /**
     * A null contentDescription makes the icon decorative, so any spoken label has to come from
     * the control around it.
     */
    val addIcon: @Composable () -> Unit = { Icon(Icons.Default.Add, contentDescription = null) }
    val checkIcon: @Composable () -> Unit = { Icon(Icons.Default.Check, contentDescription = null) }
    val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, contentDescription = null) }
    val editIcon: @Composable () -> Unit = { Icon(Icons.Default.Edit, contentDescription = null) }
    val deleteIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Delete, contentDescription = null) }
    val addKeywordHintText: @Composable () -> Unit = { Text(stringResource(Res.string.keywords_add_keyword_hint)) }
    val labelIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Label, contentDescription = null) }
    /**
     * Draws the same Add icon as addIcon but is a separate lambda instance.
     */
    val addIconSecondary: @Composable () -> Unit = { Icon(Icons.Default.Add, contentDescription = null) }
    /**
     * Reads its color and type style from MaterialTheme each time it composes, so it follows the
     * active theme; onSurfaceVariant with bodySmall sets the hint apart from main text.
     */
    val addHintAccentsText: @Composable () -> Unit = { Text(stringResource(Res.string.keywords_add_hint_accents), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
    val removeActionText: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.action_remove)) }
    val cancelActionText: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.action_cancel)) }
    /**
     * Title and message for a delete confirmation, meant to be paired with removeActionText and
     * cancelActionText.
     */
    val deleteConfirmTitleText: @Composable () -> Unit = { Text(stringResource(Res.string.keywords_delete_confirm_title)) }
    val deleteConfirmMessageText: @Composable () -> Unit = { Text(stringResource(Res.string.keywords_delete_confirm_message)) }
}

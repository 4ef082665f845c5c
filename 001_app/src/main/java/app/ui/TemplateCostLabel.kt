/*
 * Renders a template's cost as a small, medium-weight label. The count goes into a localized
 * string, chip padding is applied, and the text is coloured for a secondary-container surface.
 */
package app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.ai_tools_template_cost

import org.jetbrains.compose.resources.stringResource

@Composable
internal fun TemplateCostLabel(count: Int) {
    Text(
        text = stringResource(Res.string.ai_tools_template_cost, count),
        modifier = Modifier.padding(horizontal = Dimens.chipPaddingHorizontal, vertical = Dimens.chipPaddingVertical),
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.labelSmall,
    )
}

/*
 * Draws a collapsible section: a tappable header row with an icon, the title and summary, and a
 * chevron, and below it the caller's content, shown only while expanded. The function keeps no
 * state of its own. The caller owns isExpanded and must flip it in onClick, or tapping changes
 * nothing. Sizes and padding come from Dimens.
 */
package app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun SectionHeader(
	title: String,
	titleIcon: ImageVector,
	summary: String,
	isExpanded: Boolean,
	onClick: () -> Unit,
	modifier: Modifier = Modifier,
	content: @Composable ColumnScope.() -> Unit,
)
{
	// Rounded card when expanded, pill shape when collapsed
	val shape =
		if (isExpanded) RoundedCornerShape(16.dp) else RoundedCornerShape(percent = 50)
	// The container colour is drawn at 60% alpha, so whatever lies behind the section shows
	// through faintly.
	Surface(
		modifier = modifier,
		shape = shape,
		color = MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.6f)
	) {
		Column(horizontalAlignment = Alignment.Start) {
			// Only this header row is clickable, so taps inside the expanded content never toggle
			// the section.
			Row(
				modifier = Modifier
					.clickable { onClick() }
					.padding(horizontal = Dimens.sectionPadding, vertical = Dimens.headerVerticalPadding),
				horizontalArrangement = Arrangement.Start,
				verticalAlignment = Alignment.CenterVertically,
			) {
				// The description is null because the icon is decorative and the text beside it
				// carries the meaning.
				Icon(
					imageVector = titleIcon,
					contentDescription = null,
					modifier = Modifier.size(Dimens.headerIconSize),
					tint = MaterialTheme.colorScheme.primary
				)
				Spacer(Modifier.width(Dimens.headerIconSpacing))
				// For example, title "Audio" and summary "Off" render as "Audio · Off". An empty
				// summary still leaves the trailing dot.
				Text(
					text = "$title · $summary",
					style = MaterialTheme.typography.labelMedium,
					color = MaterialTheme.colorScheme.onSurface
				)
				Spacer(Modifier.width(Dimens.headerIconSpacing))
				// The chevron points up while expanded, offering collapse, and down while
				// collapsed.
				Icon(
					imageVector = if (isExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
					contentDescription = null,
					tint = MaterialTheme.colorScheme.onSurfaceVariant
				)
			}
			// Once the shrink animation ends, the content leaves composition, so any state it
			// remembers is lost on collapse.
			AnimatedVisibility(
				visible = isExpanded,
				enter = expandVertically(),
				exit = shrinkVertically()
			)
			{
				Column(
					modifier = Modifier.padding(
						start = Dimens.sectionPadding,
						end = Dimens.sectionPadding,
						bottom = Dimens.sectionPadding
					),
					horizontalAlignment = Alignment.CenterHorizontally
				) {
					// The content column has no top padding, so this spacer alone separates it
					// from the header.
					Spacer(modifier = Modifier.height(Dimens.contentTopSpacing))
					content()
				}
			}
		}
	}
}

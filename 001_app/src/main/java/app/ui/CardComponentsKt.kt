/*
 * Draws rounded, elevated Material 3 cards whose body comes from the caller as a lambda run inside
 * a padded column. contentCard stacks an optional header row (icon, title, badge) above that
 * content. errorCard delegates to contentCard with error-colored icon and title and the dark
 * file-level container color.
 */
package app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight

/**
 * File-private container color read only by errorCard; inside contentCard the parameter of the
 * same name shadows it, so the argument is used there.
 */
private val containerColor: Color = Color(0xFF2A1A1A)

@Composable
fun contentCard(
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    iconTint: Color = MaterialTheme.colorScheme.primary,
    title: String? = null,
    titleColor: Color = MaterialTheme.colorScheme.onSurface,
    badge: String? = null,
    containerColor: Color = AppColors.themeColor3,
    content: @Composable ColumnScope.() -> Unit) {
    // fillMaxWidth is chained after the caller's modifier, so every card spans the available width
    // whatever modifier is passed.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.cardCornerRadius),
        color = containerColor,
        tonalElevation = Dimens.cardElevation
    ) {
        Column(modifier = Modifier.padding(Dimens.cardPadding)) {
            // The header row is only shown when there is an icon or a title
            if (icon != null || title != null) {
                // The bottom padding separating header from content applies only when this row is
                // drawn.
                Row(
                    modifier = Modifier.padding(bottom = Dimens.spacingSmall),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (icon != null) {
                        Icon(
                            icon,
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.iconSize),
                            tint = iconTint
                        )
                        Spacer(Modifier.width(Dimens.spacingSmall))
                    }
                    if (title != null) {
                        Text(
                            title,
                            color = titleColor,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleSmall
                        )
                    }
                    // A badge passed with neither icon nor title is never displayed, because the
                    // enclosing row is skipped.
                    if (badge != null) {
                        Spacer(Modifier.width(Dimens.spacingSmall))
                        Badge(
                            containerColor = MaterialTheme.colorScheme.secondaryContainer,
                            contentColor = MaterialTheme.colorScheme.onSecondaryContainer
                        ) {
                            Text(badge, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
            // Content is laid out below the header, inside the card padding, and receives the
            // Column's scope.
            content()
        }
    }
}

@Composable
fun errorCard(
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    title: String? = null,
    content: @Composable ColumnScope.() -> Unit) {
    // No badge argument is forwarded, so error cards always fall back to contentCard's null badge
    // and show none.
    contentCard(
        modifier = modifier,
        icon = icon,
        iconTint = MaterialTheme.colorScheme.error,
        title = title,
        titleColor = MaterialTheme.colorScheme.error,
        containerColor = containerColor,
        content = content
    )
}

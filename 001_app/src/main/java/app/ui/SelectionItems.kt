/*
 * Draws selectable option UI in Compose: ChoiceCard is a rounded, clickable card whose body is
 * laid out by ItemContent, and SelectableRow is a lighter row with a check-circle mark. Both keep
 * no state. Every colour, alpha and trailing element comes from the selected, disabled or enabled,
 * and highlighted flags passed in, so the caller owns the selection and changes it in onClick. The
 * private helpers draw the pieces these two share: an info icon with a tooltip, a pill label with
 * a dropdown arrow, a switch-like indicator and a localized recommended badge.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.TooltipScope
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.label_recommended

/**
 * Wraps ItemContent in a Surface with 24dp corners, using the selected card colour when selected.
 * The Surface takes clicks whatever the disabled flag is, and only the passed alpha and the
 * trailing element reflect that flag.
 */
@Composable
fun ChoiceCard(
    icon: ImageVector,
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    highlighted: Boolean = false,
    description: String? = null,
    badge: String? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null
) = Surface(
    modifier = modifier.clickable(onClick = onClick),
    shape = RoundedCornerShape(24.dp),
    color = if (selected) AppColors.selectedCardColor else AppColors.cardColor,
    tonalElevation = 0.dp
) {
    // Icon alpha: dimmed when disabled, slightly faded when not selected
    ItemContent(
        description,
        content,
        selected,
        if (disabled) 0.38f else if (selected) 1f else 0.6f,
        icon,
        disabled,
        title,
        badge,
        highlighted
    )
}

/**
 * Lays out a header row, an optional description and optional caller content in one column spaced
 * by Dimens.contentSpacing. The alpha argument only tints the icon when it is not selected:
 * enabled gives 0.6 and disabled gives 0.38, while a selected icon uses full primary.
 */
@Composable
private fun ItemContent(
    description: String?,
    content: (@Composable ColumnScope.() -> Unit)?,
    selected: Boolean,
    alpha: Float,
    icon: ImageVector,
    disabled: Boolean,
    title: String,
    badge: String?,
    highlighted: Boolean
) = Box(Modifier.fillMaxSize(), Alignment.TopStart) {
    // The Box is filled and anchored TopStart, so the column sits at the top-left even when the
    // card is given more height than its content needs.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(Dimens.contentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.contentSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSize),
                tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant.copy(
                    alpha = alpha
                )
            )
            Spacer(Modifier.width(Dimens.spacing))
            // With weight(1f) the title takes all width left over, which pushes the badge and the
            // trailing indicator to the right edge.
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = if (disabled) 0.38f else 1f),
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            // The badge text is shown only as an info icon with a tooltip, so the row stays
            // compact. The spacer keeps it apart from the trailing element.
            if (badge != null) {
                LabelTooltip(badge)
                Spacer(Modifier.width(Dimens.spacing))
            }
            // The trailing slot shows one element, checked in order: disabled wins over
            // highlighted, and highlighted wins over the toggle. A card that is both disabled and
            // selected therefore shows no toggle at all.
            if (disabled) themedSurface() else if (highlighted) SecondaryBadge() else ToggleIndicator(selected)
        }
        if (description != null) Text(
            text = description,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // Caller content is indented by Dimens.padding beyond the column padding, so nested
        // options read as belonging to this card.
        if (content != null) Column(
            Modifier
                .fillMaxWidth()
                .padding(start = Dimens.padding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spacing),
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
    }
}

@Composable
fun SelectableRow(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    highlighted: Boolean = false,
    badge: String? = null,
    onBadgeClick: (() -> Unit)? = null
) {
    // A disabled row uses 0.38 alpha and an enabled one uses full alpha. The alpha is applied only
    // to colours that are not selected.
    val alpha = if (enabled) 1f else 0.38f
    // clickable comes before padding in the chain, so the touch and ripple area includes the
    // vertical padding. When the row is not enabled, Modifier is passed and no click handling is
    // attached.
    Row(
        modifier = modifier
            .fillMaxWidth().then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = Dimens.padding),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A selected but disabled row is drawn like an unselected one: an outlined circle at 0.38
        // alpha.
        val checkedAndEnabled = selected && enabled
        Icon(
            imageVector = if (checkedAndEnabled) Icons.Default.CheckCircle else Icons.Outlined.Circle,
            contentDescription = null,
            modifier = Modifier.size(Dimens.iconSize),
            tint = if (checkedAndEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant.copy(
                alpha = alpha
            )
        )
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = if (checkedAndEnabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant.copy(
                alpha = alpha
            )
        )
        // The badge appears only on a selected, enabled row. RoundedCornerShape(50) means 50
        // percent corners, which gives a pill. The badge is clickable, and DropdownLabel draws its
        // arrow, only when onBadgeClick is non-null, so the arrow shows exactly when a tap does
        // something.
        if (badge != null && selected && enabled) Surface(
            modifier = if (onBadgeClick != null) Modifier.clickable(onClick = onBadgeClick) else Modifier,
            shape = RoundedCornerShape(50),
            color = MaterialTheme.colorScheme.secondaryContainer,
            content = { DropdownLabel(badge, onBadgeClick) }
        )
        if (highlighted) themedSurface()
    }
}

/**
 * The tooltip is anchored above the info icon. A persistent tooltip state means it does not close
 * on its own timeout and stays until dismissed.
 */
@Composable
private fun LabelTooltip(text: String) = TooltipBox(
    positionProvider = TooltipDefaults.rememberTooltipPositionProvider(TooltipAnchorPosition.Above),
    tooltip = { TooltipContent(text, this) },
    state = rememberTooltipState(isPersistent = true),
    content = { InfoIcon(text) }
)

/**
 * PlainTooltip is an extension on TooltipScope, so the scope received as this in the tooltip
 * lambda is passed in explicitly.
 */
@Composable
private fun TooltipContent(text: String, scope: TooltipScope) = scope.PlainTooltip {
    TooltipText(text)
}

@Composable
private fun TooltipText(text: String) = Text(text)

/**
 * The badge text doubles as the content description, so accessibility services read the same text
 * the tooltip shows.
 */
@Composable
private fun InfoIcon(text: String) = Icon(
    imageVector = Icons.Outlined.Info,
    contentDescription = text,
    modifier = Modifier.size(Dimens.smallIconSize),
    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
)

/**
 * The end padding is smaller than the start padding because the dropdown arrow, when present,
 * gives its own visual margin. The label is cut to one line with an ellipsis so a long badge
 * cannot widen the row.
 */
@Composable
private fun DropdownLabel(text: String, onClick: (() -> Unit)?) = Row(
    modifier = Modifier.padding(
        start = Dimens.spacing,
        top = Dimens.padding,
        end = Dimens.paddingSmall,
        bottom = Dimens.padding
    ),
    verticalAlignment = Alignment.CenterVertically
) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
    if (onClick != null) Icon(
        imageVector = Icons.Default.ArrowDropDown,
        contentDescription = null,
        modifier = Modifier.size(Dimens.smallIconSize),
        tint = MaterialTheme.colorScheme.onSecondaryContainer
    )
}

/**
 * This is a display-only switch with no click handling, since its parent handles the tap. The
 * 40x24 track less 4dp of padding leaves a 32x16 inner area, so the 16dp thumb moves 16dp from
 * start to end when checked.
 */
@Composable
private fun ToggleIndicator(checked: Boolean) = Box(
    modifier = Modifier
        .width(40.dp)
        .height(24.dp)
        .clip(CircleShape)
        .background(
            if (checked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceContainerHighest
        )
        .padding(4.dp),
    contentAlignment = if (checked) Alignment.CenterEnd else Alignment.CenterStart
) {
    Box(
        modifier = Modifier
            .size(16.dp)
            .clip(CircleShape)
            .background(
                if (checked) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.outline
            )
    )
}

/**
 * The label text comes from the generated multiplatform resources, so it is localized. Its small
 * container shape and secondary colour set it apart from the toggle it replaces.
 */
@Composable
private fun SecondaryBadge() = Surface(
    shape = MaterialTheme.shapes.extraSmall,
    color = MaterialTheme.colorScheme.secondaryContainer
) {
    Text(
        text = stringResource(Res.string.label_recommended)
    )
}

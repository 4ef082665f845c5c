/*
 * Draws the app's side navigation column, which is either wide (icons with labels) or narrow
 * (icons only). NavigationDrawer builds the list of route entries, reads the latest release from
 * RemoteConfig, and stacks these parts in order: a header, an optional workspace selector, one
 * NavItemButton per entry, an optional UpdateBanner, and at the bottom either GuestFooter or
 * ProfileHeader. The wide or narrow choice is held only in NavigationDrawer's remembered
 * isExpanded flag, combined with isCompact. It is passed to every child as a plain expanded
 * Boolean, so all parts switch layout together. Selection is by string key: entries compare their
 * key with selectedKey, and the profile row uses the literal "profile".
 */
package app.ui

import ai.garvozo.auth.UserAccountDto
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.app_name
import garvozo.composeapp.generated.resources.guest_footer_cta_subtitle
import garvozo.composeapp.generated.resources.guest_footer_cta_title
import garvozo.composeapp.generated.resources.menu_header_image
import garvozo.composeapp.generated.resources.nav_history
import garvozo.composeapp.generated.resources.nav_keywords
import garvozo.composeapp.generated.resources.nav_record
import garvozo.composeapp.generated.resources.nav_settings
import garvozo.composeapp.generated.resources.nav_update_available
import garvozo.composeapp.generated.resources.user_name_fallback

/**
 * Tapping any entry calls onNavigate with that entry's key, and tapping the profile row calls it
 * with "profile". isEnabled is forwarded to every clickable child, so passing false greys out and
 * blocks the whole drawer at once. badges maps an entry key to a Modifier that starts that entry's
 * row chain; keys with no match get a plain Modifier. The modifier parameter is applied only to
 * the Box around the workspace selector, not to the drawer's outer Box.
 */
@Composable
internal fun NavigationDrawer(
    selectedKey: String,
    onNavigate: (String) -> Unit,
    isEnabled: Boolean,
    isCompact: Boolean = false,
    profile: UserProfile?,
    account: UserAccountDto? = null,
    onWorkspaceClick: () -> Unit = {},
    isGuest: Boolean = false,
    showKeywords: Boolean = false,
    onSignIn: () -> Unit = {},
    badges: Map<String, Modifier> = emptyMap(),
    modifier: Modifier = Modifier,
) {
    // Starts expanded and survives recomposition but not leaving the composition. Only the
    // collapse and expand buttons below change it.
    var isExpanded by remember { mutableStateOf(true) }
    // isCompact overrides the user's choice: while it is true the drawer is narrow even if
    // isExpanded is true. isExpanded keeps its old value, so the previous width returns once
    // isCompact turns false.
    val effectiveExpanded = isExpanded && !isCompact
    // Animates between 256.dp and 80.dp whenever effectiveExpanded flips. Children switch to the
    // new layout at once while the width is still passing through in-between values.
    val width by animateDpAsState(if (effectiveExpanded) 256.dp else 80.dp)
    val remoteConfig = koinInject<RemoteConfig>()
    // Collected as Compose state, so a new release value recomposes the drawer; null means no
    // update banner is drawn.
    val latestRelease by remoteConfig.latestRelease.collectAsState()

    // Titles are looked up on each recomposition and only label the entries; routing uses the
    // fixed English keys below, so translations never change navigation.
    val navRecord = stringResource(Res.string.nav_record)
    val navHistory = stringResource(Res.string.nav_history)
    val navKeywords = stringResource(Res.string.nav_keywords)
    val navSettings = stringResource(Res.string.nav_settings)
    // Insertion order is display order. With showKeywords false there are three entries (record,
    // history, settings); with it true, keywords is inserted before settings, giving four.
    val menuItems = buildList {
        add(NavItem("record", navRecord, Icons.Filled.RadioButtonChecked))
        add(NavItem("history", navHistory, Icons.Filled.History))
        if (showKeywords) add(NavItem("keywords", navKeywords, Icons.Filled.VpnKey))
        add(NavItem("settings", navSettings, Icons.Filled.Settings))
    }

    // The background is drawn at 85% alpha, so content behind the drawer shows faintly through it.
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(width)
            .background(MaterialTheme.colorScheme.surfaceContainerLow.copy(alpha = 0.85f)),
    ) {
        Column(modifier = Modifier.fillMaxSize().padding(vertical = Dimens.sidebarVerticalPadding)) {
            // When wide, SpaceBetween pushes the logo and name group to the left and the collapse
            // button to the right. When narrow, only the logo remains, centred, with the tighter
            // collapsed padding on both sides.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = if (effectiveExpanded) Dimens.sidebarVerticalPadding else Dimens.collapsedPadding,
                        end = if (effectiveExpanded) Dimens.contentPadding else Dimens.collapsedPadding,
                        top = 0.dp,
                        bottom = Dimens.headerBottomPadding
                    ),
                horizontalArrangement = if (effectiveExpanded) Arrangement.SpaceBetween else Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (effectiveExpanded) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(Res.drawable.menu_header_image),
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.headerImageSize).clip(MaterialTheme.shapes.small),
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(Modifier.width(Dimens.compactSpacing))
                        // The app name is held to one unwrapped line and ellipsized, so it cannot
                        // push the collapse button out of the row while the width animates.
                        Text(
                            text = stringResource(Res.string.app_name),
                            style = LocalExtendedTypography.current.appNameTitle,
                            color = MaterialTheme.colorScheme.onSurface,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            softWrap = false,
                        )
                    }
                    // Only flips the local flag; the caller is not told that the drawer collapsed.
                    IconButton(onClick = { isExpanded = false }) {
                        SidebarToggleIcons.collapseIconContent()
                    }
                } else {
                    Image(
                        painter = painterResource(Res.drawable.menu_header_image),
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.headerImageSize).clip(MaterialTheme.shapes.small),
                        contentScale = ContentScale.Crop,
                    )
                }
            }

            // The expand button appears only when the user collapsed the drawer. In compact mode
            // it is hidden, because setting isExpanded would have no visible effect while
            // isCompact holds.
            if (!effectiveExpanded && !isCompact) {
                IconButton(
                    onClick = { isExpanded = true },
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                ) {
                    SidebarToggleIcons.expandIconContent()
                }
                Spacer(Modifier.height(Dimens.collapsedPadding))
            }


            // The workspace selector is shown only when a profile exists. A guest with no profile
            // goes straight from the header to the entries.
            if (profile != null) {
                Box(
                    modifier = modifier,
                    contentAlignment = Alignment.TopStart,
                ) {
                    WorkspaceSelector(
                        effectiveExpanded,
                        onWorkspaceClick,
                        onWorkspaceClick,
                        isEnabled = isEnabled,
                    )
                }
                Spacer(Modifier.height(Dimens.contentPadding))
            }

            // Each row is marked selected by comparing its key with selectedKey, so a selectedKey
            // that matches no entry, such as "profile", highlights none of them.
            menuItems.forEach { item ->
                NavItemButton(
                    title = item.title,
                    icon = item.icon,
                    selected = selectedKey == item.key,
                    onClick = { onNavigate(item.key) },
                    enabled = isEnabled,
                    expanded = effectiveExpanded,
                    modifier = badges[item.key] ?: Modifier,
                )
            }

            // The localized template is filled with release.version through String.format. A tap
            // passes release.url to BrowserOpener.openUrl.
            latestRelease?.let { release ->
                UpdateBanner(
                    text = stringResource(Res.string.nav_update_available).format(release.version),
                    onClick = { BrowserOpener.openUrl(release.url) },
                    enabled = isEnabled,
                    expanded = effectiveExpanded,
                )
            }

            // This weighted spacer takes all leftover height, pinning the footer to the bottom of
            // the column. It gets zero height when the content above fills the column.
            Spacer(modifier = Modifier.weight(1f))

            Box(
                modifier = Modifier.padding(horizontal = if (effectiveExpanded) Dimens.itemHorizontalPadding else Dimens.collapsedPadding),
            ) {
                // Both conditions must hold for the guest footer. A guest with a profile, or a
                // non-guest without one, falls through to ProfileHeader, which draws nothing when
                // profile is null.
                if (isGuest && profile == null) {
                    GuestFooter(
                        onClick = onSignIn,
                        enabled = isEnabled,
                        expanded = effectiveExpanded,
                    )
                } else {
                    // photoUrl and email come from account and may each be null even when profile
                    // is present.
                    ProfileHeader(
                        profile = profile,
                        photoUrl = account?.avatarUrl,
                        email = account?.email,
                        selected = selectedKey == "profile",
                        onClick = { onNavigate("profile") },
                        enabled = isEnabled,
                        expanded = effectiveExpanded,
                    )
                }
            }
        }
    }
}

/**
 * Draws one entry: the icon always, the title only when expanded. For colour, disabled wins over
 * selected, so a selected entry in a disabled drawer is onSurface at 30% alpha. It still keeps its
 * accent bar and raised background.
 */
@Composable
private fun NavItemButton(
    title: String,
    icon: ImageVector,
    selected: Boolean,
    onClick: () -> Unit,
    enabled: Boolean = true,
    expanded: Boolean,
    modifier: Modifier = Modifier,
) {
    val contentColor = when {
        !enabled -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
        selected -> MaterialTheme.colorScheme.primary
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    // Accent bar along the leading edge of the selected item.
    val selectedModifier = if (selected) {
        // drawContent runs first, so the 2.dp bar is painted over the row's background and content
        // rather than beneath them. Its width is converted with the current density, and it spans
        // the full row height at the left edge.
        Modifier.drawWithContent {
            drawContent()
            drawRect(
                color = AppColors.themeColor5,
                topLeft = Offset.Zero,
                size = Size(2.dp.toPx(), size.height),
            )
        }
    } else {
        Modifier
    }

    // Modifier order matters here. The caller's badge modifier comes first, then the bar, the
    // background and the click area, with padding last. As a result, the highlight and the touch
    // target both cover the padded area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(selectedModifier)
            .background(if (selected) MaterialTheme.colorScheme.surfaceContainerHigh else Color.Transparent)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = Dimens.itemHorizontalPadding, vertical = Dimens.compactSpacing),
        horizontalArrangement = if (expanded) Arrangement.spacedBy(Dimens.contentPadding) else Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is the title, so the entry keeps an accessible label in narrow mode,
        // where the Text is dropped.
        Icon(
            icon,
            contentDescription = title,
            modifier = Modifier.size(Dimens.navIconSize),
            tint = contentColor,
        )
        if (expanded) {
            Text(
                title,
                style = MaterialTheme.typography.labelLarge.copy(
                    fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                ),
                color = contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                softWrap = false,
            )
        }
    }
}

@Composable
private fun ProfileHeader(
    profile: UserProfile?,
    photoUrl: String?,
    email: String?,
    selected: Boolean,
    onClick: () -> Unit,
    enabled: Boolean,
    expanded: Boolean,
) {
    // The guest branch in NavigationDrawer can still reach here with a null profile; nothing is
    // drawn in that case.
    if (profile == null) return

    val contentAlpha = if (enabled) 1f else 0.3f
    // The account email takes priority and profile.email is the fallback. If both are null, the
    // label becomes null: the wide layout then shows the localized fallback name, while the avatar
    // receives the null.
    val label = email ?: profile.email

    val containerBg = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondaryContainer
    val containerFg = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSecondaryContainer

    // Narrow mode shows only a 40.dp avatar, centred in a full-width click area, and returns early
    // before the wide row is built.
    if (!expanded) {
        val clickModifier = Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick)
        // The border is applied before the padding, so the avatar sits inset inside the circular
        // primary ring rather than under its stroke.
        val selectedModifier = Modifier
            .border(Dimens.selectionBorderWidth, MaterialTheme.colorScheme.primary, CircleShape)
            .padding(Dimens.selectionBorderPadding)
        Box(modifier = clickModifier, contentAlignment = Alignment.Center) {
            Box(modifier = if (selected) selectedModifier else Modifier, contentAlignment = Alignment.TopStart) {
                AvatarImage.Avatar(
                    context = photoUrl,
                    email = label,
                    size = 40.dp,
                    textStyle = MaterialTheme.typography.titleSmall,
                )
            }
        }
        return
    }

    // Wide mode marks selection with the primaryContainer row background instead of the ring used
    // in narrow mode.
    val rowBg = if (selected) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceContainerHigh
    }
    // The clip comes before the background and clickable, so both the fill and the press ripple
    // follow the 12.dp rounded corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(rowBg)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(Dimens.profilePadding),
        horizontalArrangement = Arrangement.spacedBy(Dimens.profilePadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AvatarImage.Avatar(
            context = photoUrl,
            email = label,
            size = 40.dp,
            textStyle = MaterialTheme.typography.titleSmall,
        )
        Column {
            // When disabled, only this text fades, to 30% alpha; the avatar and row background
            // keep full colour.
            Text(
                text = label ?: stringResource(Res.string.user_name_fallback),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = contentAlpha),
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                softWrap = false,
            )
        }
    }
}

/**
 * When disabled, the banner dims both background and foreground to 40% alpha instead of being
 * hidden. The icon's contentDescription carries the full "update available" text, so narrow mode
 * keeps it accessible without the label.
 */
@Composable
private fun UpdateBanner(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean,
    expanded: Boolean,
) {
    val bg = if (enabled) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
    val fg = if (enabled) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.4f)
    // The outer Box insets the banner from the drawer edges; the inner Row's padding spaces its
    // content inside the rounded fill.
    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.contentPadding, vertical = Dimens.collapsedPadding)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Dimens.bannerCornerRadius))
                .background(bg)
                .clickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = Dimens.contentPadding, vertical = Dimens.compactSpacing),
            horizontalArrangement = if (expanded) Arrangement.spacedBy(Dimens.compactSpacing) else Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.SystemUpdate,
                contentDescription = text,
                modifier = Modifier.size(Dimens.navIconSize),
                tint = fg,
            )
            if (expanded) {
                Text(
                    text = text,
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                    color = fg,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    softWrap = false,
                )
            }
        }
    }
}

/**
 * Call-to-action shown instead of [ProfileHeader] for guests, styled like [UpdateBanner].
 */
@Composable
private fun GuestFooter(
    onClick: () -> Unit,
    enabled: Boolean,
    expanded: Boolean,
) {
    val bg = if (enabled) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
    val fg = if (enabled) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.4f)
    // Unlike UpdateBanner, the horizontal padding shrinks to collapsedPadding in narrow mode,
    // leaving more room for the icon within the 80.dp width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Dimens.bannerCornerRadius))
            .background(bg)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = if (expanded) Dimens.contentPadding else Dimens.collapsedPadding, vertical = Dimens.compactSpacing),
        horizontalArrangement = if (expanded) Arrangement.spacedBy(Dimens.compactSpacing) else Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Filled.PersonAdd,
            contentDescription = stringResource(Res.string.guest_footer_cta_title),
            modifier = Modifier.size(Dimens.navIconSize),
            tint = fg,
        )
        if (expanded) {
            // weight(1f) gives the text column the remaining row width after the icon, so the
            // title and subtitle ellipsize at the banner edge instead of overflowing.
            Column(modifier = Modifier.weight(1f)) {
                // With softWrap false, the text never wraps on its own. So maxLines = 2 only lets
                // the title use a second line if its string contains an explicit line break.
                Text(
                    text = stringResource(Res.string.guest_footer_cta_title),
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                    color = fg,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    softWrap = false,
                )
                Text(
                    text = stringResource(Res.string.guest_footer_cta_subtitle),
                    style = MaterialTheme.typography.labelSmall,
                    color = fg.copy(alpha = 0.8f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    softWrap = false,
                )
            }
        }
    }
}

/** Sidebar navigation entry; [key] is the route/selection key. */
private data class NavItem(
    val key: String,
    val title: String,
    val icon: ImageVector,
)

/*
 * Groups small Compose pieces for an account screen: three fixed-width rows showing sample e-mail,
 * plan and usage values, and four RowScope fragments that render labels from the generated string
 * resources. The fragments only draw content and must be placed inside a Row. Private lambda
 * fields wrap each piece so it can be handed around as a composable value.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.action_logout
import garvozo.composeapp.generated.resources.action_update_payment_method
import garvozo.composeapp.generated.resources.plans_view_button
import garvozo.composeapp.generated.resources.profile_manage_subscription
import org.jetbrains.compose.resources.stringResource

object AccountScreens {
@Composable
private fun EmailRow() {
    // Padding is applied before width, so each sample row takes 420 dp of content plus 16 dp on
    // every side (452 dp overall), pinned top-left.
    Box(
        modifier = Modifier.padding(16.dp).width(420.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The trailing empty lambda fills InfoRow's fourth parameter positionally; PlanRow omits
        // it.
        InfoRow(
            label = "E-mail",
            value = "user@mail.example",
            icon = Icons.Default.Edit,
            {},
        )
    }
}

@Composable
private fun PlanRow() {
    Box(
        modifier = Modifier.padding(16.dp).width(420.dp),
        contentAlignment = Alignment.TopStart
    ) {
        InfoRow(
            label = "Plano",
            value = "Pro",
            icon = Icons.Default.Star,
        )
    }
}

@Composable
private fun UsageRow() {
    Box(
        modifier = Modifier.padding(16.dp).width(420.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Usage goes through featureItem with an icon and one text line, not a label/value pair
        // like the other rows.
        featureItem(
            Icons.Default.Timer,
        "~170 min de transcrição em lote restantes",
        )
    }
}

@Composable
internal fun RowScope.LogoutRow() {
    // A null contentDescription makes the icon decorative, so accessibility services read only the
    // logout text.
    Icon(
        Icons.AutoMirrored.Filled.ExitToApp,
        contentDescription = null,
        modifier = Modifier.size(Dimens.iconSize),
    )
    Spacer(Modifier.width(Dimens.iconTextSpacing))
    Text(
        stringResource(Res.string.action_logout),
    )
}

@Composable
internal fun RowScope.UpdatePaymentText() {
    // Error color with labelMedium type sets this label apart from the plain-text fragments.
    Text(
        stringResource(Res.string.action_update_payment_method),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.labelMedium
    )
}

@Composable
internal fun RowScope.PlansButtonText() {
    Text(
        stringResource(Res.string.plans_view_button),
    )
}

@Composable
internal fun RowScope.ManageSubscriptionText() {
    Text(
        stringResource(Res.string.profile_manage_subscription),
    )
}

/**
 * Each field only forwards to its piece; the RowScope ones need a Row receiver to be invoked.
 */
private val logoutRowLambda: @Composable (RowScope.() -> Unit) = { LogoutRow() }
private val updatePaymentLambda: @Composable (RowScope.() -> Unit) = { UpdatePaymentText() }
private val plansButtonLambda: @Composable (RowScope.() -> Unit) = { PlansButtonText() }
private val manageSubscriptionLambda: @Composable (RowScope.() -> Unit) = { ManageSubscriptionText() }
private val emailRowLambda: @Composable () -> Unit = { EmailRow() }
private val planRowLambda: @Composable () -> Unit = { PlanRow() }
private val usageRowLambda: @Composable () -> Unit = { UsageRow() }
}

/*
 * Provides stateless composable pieces that the sign-in screen assembles: nothing here holds
 * state, so values, enabled flags and click callbacks all come from the caller. Colours come from
 * AppColors and the MaterialTheme scheme, and gaps come from Dimens. The three provider buttons
 * all go through one private builder, so they share border, icon size and label colour.
 * responsiveLayout decides whether the hero slot shows at all, based on the width left inside its
 * padding.
 */
package app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.app_icon
import garvozo.composeapp.generated.resources.ic_apple
import garvozo.composeapp.generated.resources.ic_google
import garvozo.composeapp.generated.resources.ic_microsoft
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/** Building blocks of the sign-in screen. */
object AuthComponents {
    @Composable
    fun brandHeader() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(Res.drawable.app_icon), contentDescription = null, modifier = Modifier.size(32.dp))
            Spacer(Modifier.width(Dimens.formGap))
            Text("Garvozo", color = AppColors.themeColor20, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
    }

    @Composable
    fun waveform(modifier: Modifier = Modifier) {
        // Bar heights are a fixed pattern, not audio: bar i gets 0.25 + 0.6 × ((7i mod 11) / 10),
        // so bar 0 is 0.25, bar 1 is 0.67 and bar 2 is 0.43, and every value lies between 0.25 and
        // 0.85. Because 7 and 11 share no factor, each remainder appears once per 11 bars, and the
        // 32 bars run through that cycle almost three times.
        Waveform(bars = List(32) { i -> 0.25f + 0.6f * (((i * 7) % 11) / 10f) }, modifier = modifier.height(48.dp))
    }

    @Composable
    fun helperText(text: String) {
        Text(text, color = AppColors.themeColor21, style = MaterialTheme.typography.bodyMedium)
    }

    /**
     * background comes before padding in the chain, so the rounded error-container fill spans the
     * padded area and the icon and text sit inside it.
     */
    @Composable
    fun warningBanner(text: String) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .background(MaterialTheme.colorScheme.errorContainer, RoundedCornerShape(8.dp))
                .padding(Dimens.formGap),
        ) {
            Icon(Icons.Filled.Warning, contentDescription = null, tint = MaterialTheme.colorScheme.error)
            Spacer(Modifier.width(Dimens.formGap))
            Text(text, color = MaterialTheme.colorScheme.onErrorContainer, style = MaterialTheme.typography.bodyMedium)
        }
    }

    @Composable
    fun googleButton(onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) =
        providerButton("Continue with Google", Res.drawable.ic_google, onClick, modifier, enabled)

    @Composable
    fun appleButton(onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) =
        providerButton("Continue with Apple", Res.drawable.ic_apple, onClick, modifier, enabled)

    @Composable
    fun microsoftButton(onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) =
        providerButton("Continue with Microsoft", Res.drawable.ic_microsoft, onClick, modifier, enabled)

    @Composable
    private fun providerButton(
        text: String,
        icon: DrawableResource,
        onClick: () -> Unit,
        modifier: Modifier,
        enabled: Boolean,
    ) {
        // The outline is themeColor21 at 40 percent alpha; the label sets its own colour and the
        // image has no tint, so both are drawn the same whether or not the button is enabled.
        OutlinedButton(
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            border = BorderStroke(1.dp, AppColors.themeColor21.copy(alpha = 0.4f)),
        ) {
            Image(painterResource(icon), contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(Dimens.formGap))
            Text(text, color = AppColors.themeColor20)
        }
    }

    @Composable
    fun dividerWithLabel(text: String) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Both dividers take weight 1f, so they split the width left after the label equally
            // and the label stays centred.
            HorizontalDivider(Modifier.weight(1f))
            Text(
                text,
                color = AppColors.themeColor21,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = Dimens.formGap),
            )
            HorizontalDivider(Modifier.weight(1f))
        }
    }

    /**
     * This is a plain function, not a composable, because it only returns the vector that callers
     * pass as authTextField's leadingIcon.
     */
    fun emailIcon(): ImageVector = Icons.Filled.Email

    @Composable
    fun authTextField(
        value: String,
        onValueChange: (String) -> Unit,
        label: String,
        leadingIcon: ImageVector,
        placeholder: String,
        keyboardOptions: KeyboardOptions,
        keyboardActions: KeyboardActions,
        enabled: Boolean,
        isError: Boolean = false,
    ) {
        // The field is always single line and full width; isError only switches it to its error
        // colours and shows no message, so the caller must render any error text.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            label = { Text(label) },
            leadingIcon = { Icon(leadingIcon, contentDescription = null) },
            placeholder = { Text(placeholder) },
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            enabled = enabled,
            isError = isError,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }

    @Composable
    fun primaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
        Button(onClick = onClick, modifier = modifier, enabled = enabled) { Text(text) }
    }

    /** The hero beside the form on a wide window; the form alone on a narrow one. */
    @Composable
    fun responsiveLayout(slots: @Composable () -> Unit, content: @Composable () -> Unit) {
        // The padding is on BoxWithConstraints itself, so maxWidth is the width left after heroGap
        // on both sides, and the 900 dp test uses that inner width. On a wide window the two boxes
        // get equal weight but the form's box is capped at 440 dp. On a narrow one the slots are
        // not composed at all and the form is centred under the same cap.
        BoxWithConstraints(Modifier.fillMaxSize().padding(Dimens.heroGap)) {
            if (maxWidth >= 900.dp) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.heroGap), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) { slots() }
                    Box(Modifier.weight(1f).widthIn(max = 440.dp)) { content() }
                }
            } else {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Box(Modifier.widthIn(max = 440.dp)) { content() }
                }
            }
        }
    }
}

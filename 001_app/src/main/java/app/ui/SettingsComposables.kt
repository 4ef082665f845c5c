/*
 * Holds ready-made composable lambdas as fields of one object, so each slot's content is built
 * once and the same instance is passed wherever it is used. The small lambdas supply labels, icons
 * and button text from string resources. The larger ones wrap the settings category, toggle and
 * dropdown in a fixed-width box, with constant sample values and empty callbacks.
 * sectionTextLambda is reused inside categoryBoxLambda.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.action_retry
import garvozo.composeapp.generated.resources.label_local_model
import garvozo.composeapp.generated.resources.settings_about_check_button
import garvozo.composeapp.generated.resources.settings_about_version_label
import garvozo.composeapp.generated.resources.settings_about_version_value

import org.jetbrains.compose.resources.stringResource

internal object SettingsComposables {
    val labelLambda: @Composable () -> Unit = { Text(stringResource(Res.string.label_local_model)) }
    val settingsIconLambda: @Composable () -> Unit = {
        Icon(Icons.Default.Settings, null, tint = MaterialTheme.colorScheme.primary)
    }
    /**
     * The RowScope receiver lets this lambda fill slots typed as row content; the body itself
     * makes no use of the scope.
     */
    val retryLambda: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.action_retry)) }

    val versionLabelLambda: @Composable () -> Unit = {
        Text(stringResource(Res.string.settings_about_version_label))
    }

    val versionValueLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(Res.string.settings_about_version_value).format(BuildInfo.version),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    val updateIconLambda: @Composable () -> Unit = {
        Icon(Icons.Default.SystemUpdate, null, tint = MaterialTheme.colorScheme.primary)
    }

    val checkButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.settings_about_check_button))
    }

    /**
     * The text is a literal rather than a string resource, so it does not follow the app's locale
     * the way the resource-backed lambdas above do.
     */
    val sectionTextLambda: @Composable () -> Unit = { Text("Conteúdo da seção de configurações.", modifier = Modifier.padding(16.dp)) }

    val categoryBoxLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp).width(480.dp), contentAlignment = Alignment.TopStart) {
            SettingsCategory(title = "Categoria", content = sectionTextLambda)
        }
    }

    val notificationsRowLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp).width(480.dp), contentAlignment = Alignment.TopStart) {
            // checked is the constant true and onCheckedChange drops its argument, so flipping the
            // toggle leaves it shown as on.
            SettingsToggleItem(
                    title = "Notificações de keywords",
                    icon = Icons.Default.Notifications,
                    checked = true,
                    onCheckedChange = {},
            )
        }
    }

    val languageRowLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp).width(480.dp), contentAlignment = Alignment.TopStart) {
            // The list is not remembered, so it is built again on every recomposition; the first
            // entry has a null code.
            val supportedLanguages = listOf(
                LanguageUiModel(null, "Português"),
                LanguageUiModel("pt-BR", "Português (BR)"),
                LanguageUiModel("en", "English"),
            )
            // selectedValue is the same string, "pt-BR", as the code of the second entry.
            SettingsDropdownItem(
                    title = "Idioma do app",
                    options = supportedLanguages,
                    selectedValue = "pt-BR",
                    onSelectionChange = {},
            )
        }
    }
}

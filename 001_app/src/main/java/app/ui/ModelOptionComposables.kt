package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.btn_save
import garvozo.composeapp.generated.resources.model_delete_action
import garvozo.composeapp.generated.resources.recommended_badge

import org.jetbrains.compose.resources.stringResource

/**
 * Lambdas composable reutilizáveis e exemplos de pré-visualização do ModelItemRow.
 */
internal object ModelOptionComposables {

    // ── botão salvar ──────────────────────────────────────────────────────────

    val SaveButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.btn_save))
    }

    // ── selo "recomendado" ────────────────────────────────────────────────────

    val RecommendedBadge: @Composable () -> Unit = {
        Text(
            text = stringResource(Res.string.recommended_badge),
            modifier = Modifier.padding(horizontal = Dimens.badgePaddingHorizontal, vertical = Dimens.badgePaddingVertical),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
        )
    }

    /**
     * RoundedCornerShape(50) is a percentage of the shorter side, so the badge renders as a pill
     * at any text length. The 0.3 alpha keeps primaryContainer faint so the primary-coloured label
     * stays readable on top of it.
     */
    val RecommendedBadgeSurface: @Composable () -> Unit = {
        Surface(
            shape   = RoundedCornerShape(50),
            color   = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f),
            content = RecommendedBadge
        )
    }

    // ── ícones de ação ────────────────────────────────────────────────────────

    val DeleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector       = Icons.Default.Delete,
            contentDescription = stringResource(Res.string.model_delete_action),
            tint              = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * The description here is a fixed string, so unlike DeleteIcon it is not localised through
     * Res.
     */
    val DownloadIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Download, contentDescription = "Download")
    }

    /**
     * Preview of the selected state: selectedModel holds the model key, as the settings store
     * keeps it.
     */
    val BaseOption: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp).width(480.dp)) {
            ModelItemRow(
                option            = ModelOption(ModelSize.Base, "Base",   "142 MB · Recomendado para transcrições em geral", ""),
                selected          = ModelSelectionState(selectedModel = ModelSize.Base.key),
                onSelect          = {},
                onAction          = {}
            )
        }
    }

    /**
     * Preview of an installed, selected model: selectedModel and downloadedModels use the name
     * string "Small".
     */
    val SmallOption: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp).width(480.dp)) {
            ModelItemRow(
                option            = ModelOption(ModelSize.Small,"Small",  "466 MB · Mais preciso, mais lento", ""),
                selected          = ModelSelectionState(selectedModel = "Small", downloadedModels = setOf("Small")),
                onSelect          = {},
                onAction          = {}
            )
        }
    }

    /**
     * Preview of a model in progress: isDownloading and downloadProgress are both keyed by
     * the display name "Medium", not by ModelSize, so the keys must match the option's name for
     * the row to pick them up. 0.42f is a fraction from 0 to 1, shown as 42%.
     */
    val MediumOption: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp).width(480.dp)) {
            ModelItemRow(
                option              = ModelOption(ModelSize.Medium,"Medium", "1500 MB · Alta precisão", ""),
                selected            = ModelSelectionState(
                    isDownloading    = mapOf("Medium" to true),
                    downloadProgress = mapOf("Medium" to 0.42f)
                ),
                onSelect           = {},
                onAction           = {}
            )
        }
    }
}

/*
 * Renders a fixed-height "no connection" error block by passing a title and message to
 * OfflineErrorContent. It exposes that block and a localized retry label as composable lambdas for
 * callers that take content slots.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.action_retry
import org.jetbrains.compose.resources.stringResource

/**
 * Tela de erro "sem conexão", exibindo o [OfflineErrorContent] com altura fixa.
 */
object NoConnectionScreen {

    @Composable
    fun noConnectionScreen() {
        // Padding comes before height, so the box takes 16 + 420 + 16 = 452dp vertically, while
        // its content gets 420dp.
        Box(
            modifier = Modifier.padding(16.dp).height(420.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            OfflineErrorContent(
                onRetry = { },
                title = "Sem conexão",
                message = "Não foi possível conectar ao servidor. Tente novamente.",
            )
        }
    }

    /**
     * The RowScope receiver lets this back retryContent, matching Button-style content slots.
     */
    @Composable
    private fun RowScope.retryText() {
        // The label comes from the action_retry string resource and follows the current locale.
        Text(stringResource(Res.string.action_retry))
    }

    /** Conteúdo da tela sem conexão. */
    val overlayContent: @Composable () -> Unit = { noConnectionScreen() }

    /** Rótulo "tentar novamente" para o conteúdo de um botão. */
    val retryContent: @Composable RowScope.() -> Unit = { retryText() }
}

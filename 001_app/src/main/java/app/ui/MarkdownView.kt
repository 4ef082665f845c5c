/*
 * Renders a markdown string whose text, code backgrounds and divider take their colours from the
 * current Material theme, so it follows light and dark schemes.
 */
package app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.mikepenz.markdown.m3.Markdown
import com.mikepenz.markdown.m3.markdownColor
import com.mikepenz.markdown.m3.markdownTypography

/**
 * Only four colours are set here; the rest of markdownColor and all of markdownTypography keep the
 * library defaults, and the modifier is passed straight to Markdown.
 */
@Composable
fun MarkdownView(
    content: String,
    modifier: Modifier = Modifier
) {
    // Renderiza o conteúdo com LazyMarkdownSuccess (via successContent)
    Markdown(
        content = content,
        colors = markdownColor(
            text = MaterialTheme.colorScheme.onSurface,
            codeBackground = MaterialTheme.colorScheme.surfaceVariant,
            inlineCodeBackground = MaterialTheme.colorScheme.surfaceVariant,
            dividerColor = MaterialTheme.colorScheme.outlineVariant
        ),
        typography = markdownTypography(),
        modifier = modifier,
        success = MarkdownSuccessContent.successContent
    )
}

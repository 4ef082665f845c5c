/*
 * Provides a lambda shaped like the markdown renderer's success slot, passing the parsed state,
 * components and modifier unchanged to LazyMarkdownSuccess, which lays out the result lazily.
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.mikepenz.markdown.compose.LazyMarkdownSuccess
import com.mikepenz.markdown.compose.components.MarkdownComponents
import com.mikepenz.markdown.model.State

object MarkdownSuccessContent {

    val successContent: @Composable (State.Success, MarkdownComponents, Modifier) -> Unit =
        { success, components, modifier ->
            LazyMarkdownSuccess(
                state = success,
                components = components,
                modifier = modifier
            )
        }
}

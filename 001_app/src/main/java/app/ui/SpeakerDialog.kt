/*
 * Pairs a rename dialog for a single speaker with a helper that bolds search matches in transcript
 * text. The dialog keeps the edited name in local state, calls the registration callback once per
 * request and sends back either the typed name or the original one through a single callback. The
 * object of the same name holds highlightMatches. It gathers regex ranges and keyword ranges and
 * applies bold to all of them in one annotated string.
 */
package app.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight

/**
 * Renames a speaker. Each new [renameRequest] re-registers the caller's rename handler and starts
 * from [speaker] again; [onDismiss] gets the name typed (Save) or the unchanged one (Cancel).
 */
@Composable
internal fun SpeakerDialog(
    speaker: String,
    renameRequest: Int,
    onRegisterRenameHandler: () -> Unit,
    onDismiss: (String) -> Unit,
) {
    // Because the state is keyed on both values, a different speaker or a bumped request counter
    // throws away any half-typed text.
    var name by remember(speaker, renameRequest) { mutableStateOf(speaker) }
    LaunchedEffect(renameRequest) { onRegisterRenameHandler() }
    AlertDialog(
        onDismissRequest = { onDismiss(speaker) },
        title = ChatComposables.speakerTitleLambda,
        text = { OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true) },
        confirmButton = { TextButton(onClick = { onDismiss(name) }, content = ChatComposables.saveButtonLambda) },
        dismissButton = { TextButton(onClick = { onDismiss(speaker) }, content = ChatComposables.cancelButtonLambda) },
    )
}

internal object SpeakerDialog {
    /** [text] with the matches of [regex] and of each of [keywords] (ignoring case) in bold. */
    fun highlightMatches(text: String, regex: Regex?, keywords: Set<String> = emptySet()): AnnotatedString {
        val ranges = regex?.findAll(text)?.map { it.range }.orEmpty().toMutableList()
        // Blank keywords are skipped. An empty keyword would match at every index with length 0,
        // and the loop below would never advance.
        keywords.filter { it.isNotBlank() }.forEach { kw ->
            var i = text.indexOf(kw, ignoreCase = true)
            while (i >= 0) {
                // Adds the half-open range of each match. The search resumes after the match, so
                // overlapping hits of the same keyword are not counted: in "aaa" with "aa", only
                // 0..1 is found.
                ranges += i until i + kw.length
                i = text.indexOf(kw, i + kw.length, ignoreCase = true)
            }
        }
        return buildAnnotatedString {
            append(text)
            // Empty ranges, such as those from a regex that matches the empty string, are skipped.
            // Overlapping ranges just apply bold twice. last + 1 turns the inclusive IntRange end
            // into the exclusive end that addStyle expects.
            ranges.filter { !it.isEmpty() }.forEach { addStyle(SpanStyle(fontWeight = FontWeight.Bold), it.first, it.last + 1) }
        }
    }
}

/*
 * Side-by-side Markdown editor: a monospace text field under a formatting toolbar on the left, and
 * a rendered preview on the right. The caller owns the TextFieldValue. Each toolbar action builds
 * a new value with wrapSelection or prefixLine and passes it back through onValueChange, so text
 * and selection change together. The preview reads a copy of the text that updates only after
 * typing pauses, while the field always shows the live value. Toolbar buttons cannot take focus,
 * so tapping one leaves the cursor in the field.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.FormatBold
import androidx.compose.material.icons.filled.FormatItalic
import androidx.compose.material.icons.filled.FormatListNumbered
import androidx.compose.material.icons.filled.Title
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.delay
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.editor_action_bold
import garvozo.composeapp.generated.resources.editor_action_code
import garvozo.composeapp.generated.resources.editor_action_heading
import garvozo.composeapp.generated.resources.editor_action_italic
import garvozo.composeapp.generated.resources.editor_action_list
import garvozo.composeapp.generated.resources.editor_action_ordered_list
import org.jetbrains.compose.resources.stringResource

@Composable
fun MarkdownField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier
) {
    // Debounced copy of the text shown in the preview.
    var previewSource by remember { mutableStateOf(value.text) }
    // Keyed on the text, this effect restarts on every edit and cancels the pending delay, so the
    // preview updates only after 300 ms with no change. For example, five keystrokes 100 ms apart
    // cause a single update, 300 ms after the last one. Selection-only changes keep the same key
    // and never restart it.
    LaunchedEffect(value.text) {
        delay(300)
        previewSource = value.text
    }
    val source = previewSource

    Row(modifier) {
        // ----- Editor (LEFT) ------------------------------------------------
        Column(Modifier.weight(1f)) {
            // The toolbar gets the same value and callback as the field, so its edits go through
            // the caller's state just like typed text.
            Toolbar(value, onValueChange)
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // weight(1f) lets the field take all the column height left under the toolbar and
            // divider.
            OutlinedTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth().weight(1f),
                placeholder = EditorComposables.placeholderContent,
                enabled = true,
                readOnly = false,
                textStyle = MaterialTheme.typography.bodyLarge.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontFamily = FontFamily.Monospace
                ),
                colors = OutlinedTextFieldDefaults.colors(
                    unfocusedContainerColor = Color.Transparent,
                    focusedContainerColor = Color.Transparent,
                    unfocusedBorderColor = Color.Transparent,
                    focusedBorderColor = Color.Transparent,
                    cursorColor = MaterialTheme.colorScheme.primary
                )
            )
        }

        VerticalDivider(
            modifier = Modifier.fillMaxHeight(),
            color = MaterialTheme.colorScheme.outlineVariant
        )

        // ----- Live preview (RIGHT) -----------------------------------------
        MarkdownView(source, Modifier.weight(1f).padding(horizontal = Dimens.contentHorizontalPadding))
    }
}

@Composable
private fun Toolbar(value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit) {
    // The background is applied before horizontalScroll, so it stays fixed to the row's bounds
    // while the buttons, with their padding, scroll when the row is too narrow.
    Row(
        Modifier
            .fillMaxWidth()
            .background(
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                RoundedCornerShape(
                    topStart = Dimens.cornerRadius,
                    topEnd = Dimens.cornerRadius
                )
            )
            .horizontalScroll(rememberScrollState())
            .padding(Dimens.toolbarPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each lambda transforms the value captured at this composition; after onValueChange the
        // caller's new value recomposes the toolbar, so the next click sees fresh text and
        // selection.
        ToolbarButton(Icons.Default.FormatBold, stringResource(Res.string.editor_action_bold)) { onValueChange(value.wrapSelection("**")) }
        ToolbarButton(Icons.Default.FormatItalic, stringResource(Res.string.editor_action_italic)) { onValueChange(value.wrapSelection("*")) }
        // Heading and both list buttons toggle a prefix on the line holding the selection start;
        // the bold, italic and code buttons wrap or unwrap the selection.
        ToolbarButton(Icons.Default.Title,         stringResource(Res.string.editor_action_heading)) { onValueChange(value.prefixLine("### ")) }
        VerticalDivider(modifier = Modifier.height(Dimens.dividerHeight).padding(horizontal = Dimens.dividerHorizontalPadding))
        ToolbarButton(Icons.AutoMirrored.Filled.FormatListBulleted, stringResource(Res.string.editor_action_list)) { onValueChange(value.prefixLine("- ")) }
        ToolbarButton(Icons.Default.FormatListNumbered, stringResource(Res.string.editor_action_ordered_list)) { onValueChange(value.prefixLine("1. ")) }
        VerticalDivider(modifier = Modifier.height(Dimens.dividerHeight).padding(horizontal = Dimens.dividerHorizontalPadding))
        ToolbarButton(Icons.Default.Code, stringResource(Res.string.editor_action_code)) { onValueChange(value.wrapSelection("`")) }
    }
}

/**
 * Icon-only toolbar button; it never takes keyboard focus, so the text field keeps it.
 */
@Composable
internal fun ToolbarButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit
) {
    IconButton(
        onClick = onClick,
        colors = IconButtonDefaults.iconButtonColors(
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant
        ),
        modifier = Modifier
            .size(Dimens.toolbarButtonSize)
            .focusProperties { canFocus = false }
    ) {
        Icon(imageVector = icon, contentDescription = contentDescription)
    }
}

/**
 * Uses selection min and max, so a reversed selection behaves like a forward one; checks the
 * collapsed, already-wrapped and markers-outside cases in that order before wrapping.
 */
internal fun TextFieldValue.wrapSelection(marker: String): TextFieldValue {
    val sel = selection; val start = sel.min; val end = sel.max; val k = marker.length
    // With no selection it inserts an empty marker pair and puts the caret between them, e.g. "ab"
    // with the caret at 1 and "**" gives "a****b" with the caret at 3.
    if (sel.collapsed) return TextFieldValue(text.substring(0, start) + marker + marker + text.substring(start), TextRange(start + k))
    val body = text.substring(start, end)
    // Case 1: the selection itself already starts and ends with the marker -> unwrap (toggle off)
    // and keep the inner text selected.
    if (body.length >= 2 * k && body.startsWith(marker) && body.endsWith(marker)) {
        // The length check keeps the opening and closing markers from overlapping. Example: "x
        // **hi** y" with 2..8 selected becomes "x hi y" with 2..4 ("hi") still selected.
        val inner = body.substring(k, body.length - k)
        return TextFieldValue(text.substring(0, start) + inner + text.substring(end), TextRange(start, start + inner.length))
    }
    // Case 2: a loose selection with markers just outside it (e.g. **bold** selected without its
    // **) -> remove those surrounding markers (toggle off), keeping the selection's own text the
    // same, just shifted. `start - k`/`end + k` only access the string if they fall in range.
    val mBefore = start - k
    val mAfter = end + k
    // Example: "a**b**c" with only "b" (3..4) selected: mBefore=1 and mAfter=6 both match "**", so
    // the result is "abc" with 1..2 selected. The bounds checks come first, so neither
    // regionMatches call reads outside the text.
    if (mBefore >= 0 && mAfter <= text.length &&
        text.regionMatches(mBefore, marker, 0, k) && text.regionMatches(end, marker, 0, k)
    ) {
        return TextFieldValue(
            text.substring(0, mBefore) + body + text.substring(mAfter),
            TextRange(mBefore, mBefore + body.length)
        )
    }
    // Default: wrap (toggle on), cursor placed right after the wrapped text.
    return TextFieldValue(
        text.substring(0, start) + marker + body + marker + text.substring(end),
        TextRange(start + k + body.length)
    )
}

internal fun TextFieldValue.prefixLine(prefix: String): TextFieldValue {
    val start = selection.start
    // Finds the start of the line holding selection.start; at start 0, lastIndexOf(-1) returns -1,
    // so lineStart is 0. If the character before the cursor is a newline, lineStart equals start.
    // Only selection.start is used, so a multi-line selection changes just its first line.
    val lineStart = text.lastIndexOf('\n', start - 1) + 1
    // The substring runs to the end of the text, not just this line, but startsWith only looks at
    // its beginning.
    val line = text.substring(lineStart)
    return if (line.startsWith(prefix)) {
        val newText = text.removeRange(lineStart, lineStart + prefix.length)
        // The caret moves back by the prefix length but never before the line start: "- item" with
        // the caret at 4 becomes "item" with the caret at 2, and a caret at 1, inside the prefix,
        // lands at 0.
        TextFieldValue(newText, TextRange((start - prefix.length).coerceAtLeast(lineStart)))
    } else {
        // Example: "ab\ncd" with the caret at 4 and "1. " gives lineStart 3, "ab\n1. cd", and the
        // caret at 7, still between "c" and "d".
        TextFieldValue(text.substring(0, lineStart) + prefix + text.substring(lineStart), TextRange(start + prefix.length))
    }
}

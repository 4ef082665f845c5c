package app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Where a sent text goes: the record sheet asks it as a live question of the recording. */
internal val LocalChatSend = staticCompositionLocalOf<(String) -> Unit> { {} }

/**
 * Input row of the chat: typing needs speech-to-text on ([stt]); the send button is enabled once
 * text is typed, or with speech-to-text ready ([sttReady]). Sending hands the text to
 * [LocalChatSend] and clears the field.
 */
@Composable
internal fun ChatInputBar(stt: Boolean = false, sttReady: Boolean = false) {
    // The typed text lives only in this composition and is lost when the bar leaves it.
    var text by remember { mutableStateOf("") }
    val send = LocalChatSend.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.weight(1f),
            enabled = stt,
            placeholder = ChatComposables.placeholderLambda,
        )
        // The field is cleared right after the text is handed over. With sttReady the button is
        // enabled on an empty field, which sends an empty string. stt is required in every case.
        IconButton(onClick = { send(text); text = "" }, enabled = stt && (sttReady || text.isNotBlank()), content = ChatComposables.sendIconLambda)
    }
}

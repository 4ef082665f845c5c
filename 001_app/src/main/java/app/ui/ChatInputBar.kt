package app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Input row of the chat: typing needs speech-to-text on ([stt]); the send button also needs it
 * ready ([sttReady]). Sending clears the field.
 */
@Composable
internal fun ChatInputBar(stt: Boolean = false, sttReady: Boolean = false) {
    var text by remember { mutableStateOf("") }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.weight(1f),
            enabled = stt,
            placeholder = ChatComposables.placeholderLambda,
        )
        IconButton(onClick = { text = "" }, enabled = stt && sttReady, content = ChatComposables.sendIconLambda)
    }
}

/*
 * Keeps ready-made composable lambdas for the mic test dialog. Four RowScope lambdas each show one
 * localized button label through stringResource, and two no-argument lambdas expose private
 * preview and layout composables. Because they are vals in an object, each lambda is built once
 * and every caller gets the same instance.
 */
package app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.mic_test_btn_close
import garvozo.composeapp.generated.resources.mic_test_btn_retry
import garvozo.composeapp.generated.resources.mic_test_btn_start
import garvozo.composeapp.generated.resources.mic_test_btn_yes
import org.jetbrains.compose.resources.stringResource

/**
 * Static content lambdas for the mic test dialog.
 */
object MicTestContent {

    /**
     * The RowScope receiver fits the content slot of Material3 buttons, so these can be passed
     * there directly.
     */
    val startButtonContent: @Composable RowScope.() -> Unit = { startButtonText() }
    val retryButtonContent: @Composable RowScope.() -> Unit = { retryButtonText() }
    val yesButtonContent: @Composable RowScope.() -> Unit = { yesButtonText() }
    val closeButtonContent: @Composable RowScope.() -> Unit = { closeButtonText() }

    @Composable
    private fun RowScope.startButtonText() {
        Text(stringResource(Res.string.mic_test_btn_start))
    }

    @Composable
    private fun RowScope.retryButtonText() {
        Text(stringResource(Res.string.mic_test_btn_retry))
    }

    @Composable
    private fun RowScope.yesButtonText() {
        Text(stringResource(Res.string.mic_test_btn_yes))
    }

    @Composable
    private fun RowScope.closeButtonText() {
        Text(stringResource(Res.string.mic_test_btn_close))
    }

    @Composable
    private fun MicPickerPreview() {
        // The trailing empty lambda makes the dialog's callback do nothing in this preview.
        MicTestDialog(
            "default",
            "default",
            "MacBook Pro Microphone",
        ) {}
    }

    /**
     * Lets outside code show the private preview without making MicPickerPreview public.
     */
    val micPickerPreviewLambda: @Composable () -> Unit = {
        MicPickerPreview()
    }

    @Composable
    private fun MicPickerLayout() {
        // The content is 420dp wide after 16dp of outer padding, with children centred
        // horizontally.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .width(420.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The empty lambda means ErrorContent's action has no effect in this layout.
            ErrorContent {}
        }
    }

    val micPickerLayoutLambda: @Composable () -> Unit = {
        MicPickerLayout()
    }
}

package app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_capture_start
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeoutOrNull
import org.jetbrains.compose.resources.stringResource

/** A capture opened by a device test (the same clip a recording reads). */
typealias PendingSubscription = AudioClip

/** State helpers of the device test dialogs. */
object MicTestScreen {
    fun readSession(state: MutableState<PendingSubscription?>): PendingSubscription? = state.value
    fun updateSession(state: MutableState<PendingSubscription?>, value: PendingSubscription?) { state.value = value }
    fun readWaveform(state: MutableState<List<Float>>): List<Float> = state.value
    fun updateWaveform(state: MutableState<List<Float>>, value: List<Float>) { state.value = value }
    fun readAudioBytes(state: MutableState<ByteArray?>): ByteArray? = state.value
    fun readPeak(state: MutableIntState): Int = state.intValue
    fun readLevel(state: MutableIntState): Int = state.intValue
}

/** Tests the microphone [selectedMicId]: five seconds of capture drawn as a waveform. */
@Composable
fun MicTestDialog(selectedMicId: String?, selectedSysId: String?, deviceName: String, onDismiss: () -> Unit) {
    // This dialog passes kind 0 for the microphone; SysTestDialog passes 1 for system audio.
    CaptureTestDialog(0, selectedMicId, deviceName, MicTestContent.startButtonContent, MicTestContent.retryButtonContent, MicTestContent.yesButtonContent, onDismiss)
}

/** Tests the system-audio device [selectedSysId] the same way. */
@Composable
fun SysTestDialog(selectedSysId: String?, deviceName: String, onDismiss: () -> Unit) {
    CaptureTestDialog(1, selectedSysId, deviceName, SysTestComposables.sysTestStartText, SysTestComposables.sysTestRetryText, SysTestComposables.sysTestYesText, onDismiss)
}

/** The capture could not start; [onRetry] tries again. */
@Composable
fun ErrorContent(onRetry: () -> Unit) {
    Text(stringResource(Res.string.error_capture_start), color = MaterialTheme.colorScheme.error)
    TextButton(onClick = onRetry, content = MicTestContent.retryButtonContent)
}

@Composable
private fun CaptureTestDialog(
    kind: Int,
    deviceId: String?,
    deviceName: String,
    startText: @Composable RowScope.() -> Unit,
    retryText: @Composable RowScope.() -> Unit,
    yesText: @Composable RowScope.() -> Unit,
    onDismiss: () -> Unit,
) {
    val session = remember { mutableStateOf<PendingSubscription?>(null) }
    val waveform = remember { mutableStateOf<List<Float>>(emptyList()) }
    val failed = remember { mutableStateOf(false) }
    val done = remember { mutableStateOf(false) }
    // Keyed on Unit, so the effect lives exactly as long as the dialog is composed.
    DisposableEffect(Unit) { RecorderDisposable(session) }
    // Clears the previous waveform and result, so Retry starts from an empty chart.
    val start = {
        waveform.value = emptyList()
        done.value = false
        val clip = AudioCapture.startCapture(kind, deviceId?.takeIf { it != "default" }).getOrNull()
        failed.value = clip == null
        MicTestScreen.updateSession(session, clip)
    }
    session.value?.let { clip ->
        LaunchedEffect(clip) {
            // The capture loop gets at most five seconds. After that the clip is stopped, the
            // session cleared and the test marked done, which shows the Yes and Retry buttons.
            withTimeoutOrNull(5_000) {
                RecordingLoopLambda(clip, ByteArrayOutputStream(), Ref.LongRef(), waveform)(this)
            }
            AudioCapture.stopCapture(clip)
            MicTestScreen.updateSession(session, null)
            done.value = true
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(deviceName) },
        text = {
            Column {
                if (failed.value) ErrorContent { start() }
                val color = MaterialTheme.colorScheme.primary
                Canvas(Modifier.fillMaxWidth().height(64.dp)) {
                    val levels = waveform.value
                    // The width is split into 30 bar slots. Each level is a fraction of the
                    // height, drawn centred. A 300 px wide canvas gives 10 px steps and 6 px
                    // strokes.
                    val step = size.width / 30f
                    levels.forEachIndexed { i, level ->
                        val h = level * size.height
                        drawLine(color, Offset(i * step, (size.height - h) / 2), Offset(i * step, (size.height + h) / 2), strokeWidth = step * 0.6f)
                    }
                }
            }
        },
        confirmButton = {
            when {
                done.value -> TextButton(onClick = onDismiss, content = yesText)
                // While a capture is running (session set, not done), no confirm button is shown.
                session.value == null -> TextButton(onClick = { start() }, content = startText)
                else -> {}
            }
        },
        dismissButton = {
            if (done.value) TextButton(onClick = { start() }, content = retryText)
            else TextButton(onClick = onDismiss, content = MicTestContent.closeButtonContent)
        },
    )
}

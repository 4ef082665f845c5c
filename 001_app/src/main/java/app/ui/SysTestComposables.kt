/*
 * Holds composable slot lambdas for the system audio test dialog, each built afresh by a getter on
 * every read and resolving its label from the generated Res bundle only when composed.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.sys_test_btn_retry
import garvozo.composeapp.generated.resources.sys_test_btn_start
import garvozo.composeapp.generated.resources.sys_test_btn_yes

import org.jetbrains.compose.resources.stringResource

object SysTestComposables {
    /**
     * The start, retry and yes labels take a RowScope receiver, so they can fill button content
     * slots directly.
     */
    val sysTestStartText: @Composable RowScope.() -> Unit get() = { Text(stringResource(Res.string.sys_test_btn_start)) }
    val sysTestRetryText: @Composable RowScope.() -> Unit get() = { Text(stringResource(Res.string.sys_test_btn_retry)) }
    val sysTestYesText: @Composable RowScope.() -> Unit get() = { Text(stringResource(Res.string.sys_test_btn_yes)) }

    // Sample dialog content with fixed device names and a no-op callback.
    private val audioDeviceSelectorLambda: @Composable () -> Unit get() = { SysTestDialog("default", "BlackHole 2ch") {} }
}

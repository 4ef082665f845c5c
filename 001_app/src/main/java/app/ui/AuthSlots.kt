package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.action_cancel
import garvozo.composeapp.generated.resources.action_copy_link
import garvozo.composeapp.generated.resources.cd_back
import org.jetbrains.compose.resources.stringResource

/** Slot contents of the sign-in screen. */
class AuthSlots {
    /** The hero shown beside the form on a wide window. */
    fun responsiveSlots(): @Composable () -> Unit = { AuthRoute() }

    /**
     * Labels read through stringResource follow the app's string resources, while the literal ones
     * are always English.
     */
    fun continueWithoutAccountContent(): @Composable RowScope.() -> Unit = { Text("Continue without an account") }

    /** Reopens the sign-in link in the browser. */
    fun copyLinkContent(): @Composable RowScope.() -> Unit = { Text("Open link again") }

    fun copyToClipboardContent(): @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.action_copy_link)) }

    fun oauthActionContent(): @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.action_cancel)) }

    fun resendContent(): @Composable RowScope.() -> Unit = { Text("Resend code") }

    /** Leaves the code step for the sign-in form, where guest mode is offered. */
    fun guestSignInContent(): @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.cd_back)) }

    companion object {
        /**
         * AuthSlots has no fields, so this one shared instance serves every caller.
         */
        val Default = AuthSlots()
    }
}

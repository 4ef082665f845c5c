/*
 * Renders the sign-in flow as Compose UI driven by a LoginState and an AuthAction callback.
 * AuthScreen collects the view model's state and one-shot effects, then passes the state and the
 * view model's handleAction to AuthContent. AuthContent shows either the provider and email login
 * form or the OTP entry step, depending on state.otp.isWaiting. Every user interaction is sent out
 * as an AuthAction instead of changing state here; the only state remembered locally is the "link
 * copied" flag in the browser-waiting section. Buttons and keyboard Done handlers check the same
 * conditions, so the keyboard cannot start an action that the visible button would refuse.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pin
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.LaunchedEffect
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.auth_continue_without_account_hint
import garvozo.composeapp.generated.resources.auth_divider_email
import garvozo.composeapp.generated.resources.auth_divider_guest
import garvozo.composeapp.generated.resources.auth_email_label
import garvozo.composeapp.generated.resources.auth_email_placeholder
import garvozo.composeapp.generated.resources.auth_hero_bullet_docs
import garvozo.composeapp.generated.resources.auth_hero_bullet_free
import garvozo.composeapp.generated.resources.auth_hero_bullet_offline
import garvozo.composeapp.generated.resources.auth_hero_bullet_private
import garvozo.composeapp.generated.resources.auth_hero_tagline
import garvozo.composeapp.generated.resources.auth_login_subtitle
import garvozo.composeapp.generated.resources.auth_login_title
import garvozo.composeapp.generated.resources.auth_oauth_link_copied
import garvozo.composeapp.generated.resources.auth_otp_code_label
import garvozo.composeapp.generated.resources.auth_otp_code_placeholder
import garvozo.composeapp.generated.resources.auth_otp_desc
import garvozo.composeapp.generated.resources.auth_otp_resend_cooldown
import garvozo.composeapp.generated.resources.auth_otp_send_button
import garvozo.composeapp.generated.resources.auth_otp_sending
import garvozo.composeapp.generated.resources.auth_otp_title
import garvozo.composeapp.generated.resources.auth_otp_verify_button
import garvozo.composeapp.generated.resources.auth_otp_verifying
import garvozo.composeapp.generated.resources.auth_waiting_browser
import garvozo.composeapp.generated.resources.auth_waiting_browser_nudge

/**
 * Sign-in screen backed by [AuthViewModel]. [onAuthenticated] is called for each
 * event the view model emits.
 *
 * When [onGuestSignIn] is non-null, a guest sign-in row appears below the email
 * form. Pass null to hide the row.
 */
@Composable
fun AuthScreen(
    onAuthenticated: () -> Unit,
    onGuestSignIn: (() -> Unit)? = null,
    viewModel: AuthViewModel = koinInject(),
) {
    // collectAsState recomposes the screen each time the view model's state flow emits a new
    // LoginState.
    val state by viewModel.state.collectAsState()
    // Keyed on viewModel, so collection starts once per view model instance and restarts if a
    // different instance is passed in; every emitted effect calls onAuthenticated whatever its
    // value.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { onAuthenticated() }
    }
    // Passes handleAction as a method reference, so the child sections dispatch actions without
    // holding the view model.
    AuthContent(state, viewModel::handleAction, onGuestSignIn)
}

/**
 * Public wrapper around the hero section.
 */
@Composable
fun AuthRoute() {
    AuthHeroSection()
}

@Composable
private fun AuthHeroSection() {
    // Resolves the four bullet strings up front, in the order they are displayed.
    val bullets = listOf(
        stringResource(Res.string.auth_hero_bullet_private),
        stringResource(Res.string.auth_hero_bullet_offline),
        stringResource(Res.string.auth_hero_bullet_docs),
        stringResource(Res.string.auth_hero_bullet_free),
    )
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        AuthComponents.brandHeader()
        Spacer(Modifier.height(Dimens.heroGap))
        Text(
            text = stringResource(Res.string.auth_hero_tagline),
            color = AppColors.themeColor20,
            fontSize = 32.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.4).sp,
            lineHeight = 40.sp,
        )
        Spacer(Modifier.height(Dimens.formGap))
        AuthComponents.waveform(Modifier.fillMaxWidth())
        Spacer(Modifier.height(Dimens.heroGap))
        // The spacer is added only before the second and later bullets, so four bullets get three
        // gaps and nothing sits above the first one.
        bullets.forEachIndexed { index, bullet ->
            if (index > 0) Spacer(Modifier.height(Dimens.bulletGap))
            AuthComponents.helperText(bullet)
        }
    }
}

/**
 * Takes state and onAction as plain parameters, so it can be driven without a view model.
 */
@Composable
fun AuthContent(
    state: LoginState,
    onAction: (AuthAction) -> Unit,
    onGuestSignIn: (() -> Unit)? = null,
) {
    // LoadingEffect receives the current isLoading flag on every recomposition.
    LoadingHandlerHost.LoadingEffect(state.isLoading)
    AuthComponents.responsiveLayout(
        slots = AuthSlots.Default.responsiveSlots(),
    ) {
        // While state.otp.isWaiting is true, the OTP step replaces the whole login form instead of
        // being shown beside it.
        if (state.otp.isWaiting) {
            AuthOtpSection(state, onAction)
        } else {
            AuthLoginSection(state, onAction, onGuestSignIn)
        }
    }
}

/**
 * Builds the login form: three provider buttons, an optional browser-waiting block, the email
 * field with its send button, and the guest row; each of these controls is disabled while
 * isLoading is true.
 */
@Composable
private fun AuthLoginSection(
    state: LoginState,
    onAction: (AuthAction) -> Unit,
    onGuestSignIn: (() -> Unit)? = null,
) {
    Column {
        Text(
            text = stringResource(Res.string.auth_login_title),
            color = AppColors.themeColor20,
            fontSize = 36.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 44.sp,
        )
        Spacer(Modifier.height(Dimens.tightGap))
        Text(
            text = stringResource(Res.string.auth_login_subtitle),
            color = AppColors.themeColor21,
            style = MaterialTheme.typography.bodyMedium,
        )

        // The error banner appears only when errorRes is non-null; the resource is turned into
        // text at render time.
        state.errorRes?.let { errRes ->
            Spacer(Modifier.height(Dimens.sectionGap))
            AuthComponents.warningBanner(stringResource(errRes))
        }

        Spacer(Modifier.height(Dimens.formGap))
        AuthComponents.googleButton(
            onClick = { onAction(AuthAction.GoogleSignIn) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isLoading,
        )
        Spacer(Modifier.height(Dimens.buttonGap))
        AuthComponents.appleButton(
            onClick = { onAction(AuthAction.AppleSignIn) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isLoading,
        )
        Spacer(Modifier.height(Dimens.buttonGap))
        AuthComponents.microsoftButton(
            onClick = { onAction(AuthAction.MicrosoftSignIn) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isLoading,
        )

        // Waiting-for-browser indicator and its fallback actions.
        if (state.isOauthWaiting) {
            Spacer(Modifier.height(Dimens.sectionGap))
            AuthOauthSection(state, onAction)
        }

        Spacer(Modifier.height(Dimens.sectionGap))
        AuthComponents.dividerWithLabel(text = stringResource(Res.string.auth_divider_email))
        Spacer(Modifier.height(Dimens.sectionGap))

        // The field is locked while loading or while an OTP is being sent; the Done key repeats
        // the send button's check (not loading, not sending, email not blank), so pressing Done
        // with "   " does nothing.
        AuthComponents.authTextField(
            value = state.email,
            onValueChange = { onAction(AuthAction.EmailChanged(it)) },
            label = stringResource(Res.string.auth_email_label),
            leadingIcon = AuthComponents.emailIcon(),
            placeholder = stringResource(Res.string.auth_email_placeholder),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    if (!state.isLoading && !state.otp.isSending && state.email.isNotBlank()) {
                        onAction(AuthAction.SendOtp)
                    }
                },
            ),
            enabled = !state.isLoading && !state.otp.isSending,
        )
        Spacer(Modifier.height(Dimens.sectionGap))
        // The label switches to the sending text while otp.isSending is true, and the button stays
        // disabled until the email holds a non-blank value.
        AuthComponents.primaryButton(
            text = stringResource(
                if (state.otp.isSending) Res.string.auth_otp_sending else Res.string.auth_otp_send_button,
            ),
            onClick = { onAction(AuthAction.SendOtp) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isLoading && !state.otp.isSending && state.email.isNotBlank(),
        )
        // Guest sign-in is rendered only when the caller provided onGuestSignIn.
        if (onGuestSignIn != null) {
            Spacer(Modifier.height(Dimens.sectionGap))
            AuthComponents.dividerWithLabel(text = stringResource(Res.string.auth_divider_guest))
            Spacer(Modifier.height(Dimens.tightGap))
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // onGuestSignIn is passed straight through as onClick, and the button is disabled
                // during loading like the provider buttons.
                TextButton(
                    onClick = onGuestSignIn,
                    enabled = !state.isLoading,
                    content = AuthSlots.Default.continueWithoutAccountContent(),
                )
            }
            Text(
                text = stringResource(Res.string.auth_continue_without_account_hint),
                color = AppColors.themeColor21,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Shown while browser sign-in is pending. Up to 59 seconds only the spinner and the waiting text
 * appear; once oauthWaitingSeconds reaches 60, the text switches to the nudge and the fallback
 * buttons appear.
 */
@Composable
private fun AuthOauthSection(state: LoginState, onAction: (AuthAction) -> Unit) {
    val clipboard = LocalClipboardManager.current
    val showEscapes = state.oauthWaitingSeconds >= 60
    // Keying remember on oauthUrl resets copied to false whenever a new URL arrives, so a
    // confirmation for an earlier link does not carry over.
    var copied by remember(state.oauthUrl) { mutableStateOf(false) }
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = AppColors.themeColor5,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(Dimens.tightGap))
            Text(
                text = stringResource(
                    if (showEscapes) Res.string.auth_waiting_browser_nudge
                    else Res.string.auth_waiting_browser,
                ),
                color = AppColors.themeColor21,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
        }
        if (showEscapes) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.inlineGap),
            ) {
                // The continue and copy buttons need a URL, so they are left out while oauthUrl is
                // null; the cancel button is shown either way.
                state.oauthUrl?.let { url ->
                    TextButton(
                        onClick = { onAction(AuthAction.ContinueOAuth) },
                        content = AuthSlots.Default.copyLinkContent(),
                    )
                    // Puts the URL on the system clipboard as plain text and sets copied, which
                    // shows the confirmation below.
                    TextButton(
                        onClick = {
                            clipboard.setText(AnnotatedString(url))
                            copied = true
                        },
                        content = AuthSlots.Default.copyToClipboardContent(),
                    )
                }
                TextButton(
                    onClick = { onAction(AuthAction.CancelOAuth) },
                    content = AuthSlots.Default.oauthActionContent(),
                )
            }
            // The confirmation stays visible until oauthUrl changes or this section leaves
            // composition.
            if (copied) {
                Text(
                    text = stringResource(Res.string.auth_oauth_link_copied),
                    color = AppColors.themeColor21,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Builds the OTP step: title, a description that includes the email, the code field, the verify
 * button, a resend button or its cooldown text, and a button that sends ResetOtp.
 */
@Composable
private fun AuthOtpSection(state: LoginState, onAction: (AuthAction) -> Unit) {
    val otp = state.otp
    Column {
        Text(
            text = stringResource(Res.string.auth_otp_title),
            color = AppColors.themeColor20,
            fontSize = 28.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 36.sp,
        )
        Spacer(Modifier.height(Dimens.tightGap))
        Text(
            text = withEmail(stringResource(Res.string.auth_otp_desc), otp.email),
            color = AppColors.themeColor21,
            style = MaterialTheme.typography.bodyMedium,
        )
        otp.errorRes?.let { errRes ->
            Spacer(Modifier.height(Dimens.sectionGap))
            AuthComponents.warningBanner(stringResource(errRes))
        }
        Spacer(Modifier.height(Dimens.formGap))
        // The code field is flagged as an error while otp.errorRes is non-null and is locked
        // during verification; its Done handler uses the same check as the verify button.
        AuthComponents.authTextField(
            value = otp.code,
            onValueChange = { onAction(AuthAction.OtpCodeChanged(it)) },
            label = stringResource(Res.string.auth_otp_code_label),
            leadingIcon = Icons.Filled.Pin,
            placeholder = stringResource(Res.string.auth_otp_code_placeholder),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    if (!otp.isVerifying && otp.code.length in 6..10) {
                        onAction(AuthAction.VerifyOtp)
                    }
                },
            ),
            isError = otp.errorRes != null,
            enabled = !otp.isVerifying,
        )
        Spacer(Modifier.height(Dimens.sectionGap))
        // Verify is enabled only for codes of 6 to 10 characters inclusive: "12345" is refused,
        // "123456" and a 10-character code pass, and 11 characters are refused again. The button
        // is also disabled while verifying.
        AuthComponents.primaryButton(
            text = stringResource(
                if (otp.isVerifying) Res.string.auth_otp_verifying else Res.string.auth_otp_verify_button,
            ),
            onClick = { onAction(AuthAction.VerifyOtp) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !otp.isVerifying && otp.code.length in 6..10,
        )
        Spacer(Modifier.height(Dimens.sectionGap))
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // While resendCountdown is positive, the count is formatted into the cooldown text in
            // place of a button. At 0 the resend button appears, disabled while sending or
            // verifying.
            if (otp.resendCountdown > 0) {
                Text(
                    text = stringResource(Res.string.auth_otp_resend_cooldown, otp.resendCountdown),
                    color = AppColors.themeColor21,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                TextButton(
                    onClick = { onAction(AuthAction.ResendOtp) },
                    enabled = !otp.isSending && !otp.isVerifying,
                    content = AuthSlots.Default.resendContent(),
                )
            }
        }
        Spacer(Modifier.height(Dimens.tightGap))
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // In the OTP step, this button goes back to the login form through onAction. Guest
            // sign-in is offered there, on the row that the onGuestSignIn callback controls.
            TextButton(
                onClick = { onAction(AuthAction.ResetOtp) },
                enabled = !otp.isVerifying,
                content = AuthSlots.Default.guestSignInContent(),
            )
        }
    }
}

// Substitutes the email into the "%1$s" placeholder of the template.
private fun withEmail(template: String, email: String): String =
    template.replace("%1\$s", email)

/*
 * Renders a single-choice survey about where the user came from, with an optional one-line detail
 * field for some answers, and a gate that decides when the survey replaces the app's content. The
 * screen keeps no answer state of its own. It reads the view model's state flow and sends every
 * tap and keystroke back as a SurveyAction. It leaves only when the view model emits
 * SurveyEvent.Done, which it turns into onDone. The gate watches authentication events and
 * remembers which session the survey was finished for.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.acquisition_source_app_store
import garvozo.composeapp.generated.resources.acquisition_source_app_store_detail_placeholder
import garvozo.composeapp.generated.resources.acquisition_source_back
import garvozo.composeapp.generated.resources.acquisition_source_friend_referral
import garvozo.composeapp.generated.resources.acquisition_source_other
import garvozo.composeapp.generated.resources.acquisition_source_other_detail_placeholder
import garvozo.composeapp.generated.resources.acquisition_source_search_engine
import garvozo.composeapp.generated.resources.acquisition_source_skip
import garvozo.composeapp.generated.resources.acquisition_source_social_media
import garvozo.composeapp.generated.resources.acquisition_source_subtitle
import garvozo.composeapp.generated.resources.acquisition_source_title
import garvozo.composeapp.generated.resources.acquisition_source_youtube
import garvozo.composeapp.generated.resources.acquisition_source_youtube_detail_placeholder
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * Draws the survey from the view model's state and turns each input into an action; onDone runs
 * once per Done event received while the screen is in composition.
 */
@Composable
fun AcquisitionSourceScreen(
    onDone: () -> Unit,
    viewModel: AcquisitionSourceViewModel = koinInject(),
) {
    // Each new state recomposes the screen; selected drives the radio highlight, the detail field
    // and the enabled state of the submit button, and detail fills the text field.
    val state by viewModel.state.collectAsState()

    // Keyed on viewModel, so the collector starts once and restarts only if a different view model
    // is passed in; without it Done would never reach onDone.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                SurveyEvent.Done -> onDone()
            }
        }
    }

    // List order is the on-screen order of the options; each pair maps a source to its label
    // resource.
    val options = listOf(
        AcquisitionSource.AppStore to Res.string.acquisition_source_app_store,
        AcquisitionSource.YouTube to Res.string.acquisition_source_youtube,
        AcquisitionSource.SearchEngine to Res.string.acquisition_source_search_engine,
        AcquisitionSource.FriendReferral to Res.string.acquisition_source_friend_referral,
        AcquisitionSource.SocialMedia to Res.string.acquisition_source_social_media,
        AcquisitionSource.Other to Res.string.acquisition_source_other,
    )

    // Nothing changes locally: the new selection shows only after the view model publishes it in
    // state.
    fun selectSource(source: AcquisitionSource) {
        viewModel.onAction(SurveyAction.SelectSource(source))
    }

    // Input longer than 100 characters is ignored
    fun updateDetail(text: String) {
        // A longer value is dropped whole rather than cut to 100 characters. Because the field
        // shows state.detail, a paste that would go past the limit leaves the old text
        // unchanged.
        if (text.length <= 100) {
            viewModel.onAction(SurveyAction.DetailChanged(text))
        }
    }

    // Sends Submit rather than navigating; the screen leaves only if the view model answers with
    // Done.
    fun onBack() {
        viewModel.onAction(SurveyAction.Submit)
    }

    // Skip is always enabled, so the user can leave without choosing a source.
    fun onSkip() {
        viewModel.onAction(SurveyAction.Skip)
    }

    // Content is centred when it fits and scrolls when it does not, for example on a short screen
    // once the detail field appears.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(Dimens.screenPadding)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(Res.string.acquisition_source_title),
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(Dimens.spacingSmall))

        Text(
            text = stringResource(Res.string.acquisition_source_subtitle),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(Dimens.spacingLarge))

        // selectableGroup presents the options to accessibility services as one radio group; the
        // width is capped at 420dp on wide screens.
        Column(
            modifier = Modifier
                .widthIn(max = 420.dp)
                .selectableGroup(),
            verticalArrangement = Arrangement.spacedBy(Dimens.optionSpacing),
            horizontalAlignment = Alignment.Start,
        ) {
            options.forEach { (source, textRes) ->
                val isSelected = state.selected == source
                // The whole option card is the click target; clipping before selectable keeps the
                // press ripple inside the rounded corners.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(Dimens.cornerRadius))
                        .selectable(
                            selected = isSelected,
                            role = Role.RadioButton,
                            onClick = { selectSource(source) },
                        ),
                    shape = RoundedCornerShape(Dimens.cornerRadius),
                    color = if (isSelected) {
                        AppColors.themeColor3
                    } else {
                        AppColors.themeColor2
                    },
                ) {
                    Row(
                        modifier = Modifier.padding(
                            horizontal = Dimens.spacingSmall,
                            vertical = Dimens.spacingMedium,
                        ),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null so the radio button adds no handler of its own and taps
                        // reach the card's selectable instead.
                        RadioButton(selected = isSelected, onClick = null)
                        Spacer(modifier = Modifier.width(Dimens.spacingMedium))
                        Text(
                            text = stringResource(textRes),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                }
            }
        }

        // Only AppStore, YouTube and Other get a detail field. For example, choosing SearchEngine
        // gives null and hides the field, but any detail already typed stays in state, because the
        // screen sends no clearing action.
        val hintPlaceholder = when (state.selected) {
            AcquisitionSource.AppStore -> Res.string.acquisition_source_app_store_detail_placeholder
            AcquisitionSource.YouTube -> Res.string.acquisition_source_youtube_detail_placeholder
            AcquisitionSource.Other -> Res.string.acquisition_source_other_detail_placeholder
            else -> null
        }

        if (hintPlaceholder != null) {
            Spacer(modifier = Modifier.height(Dimens.spacingSmall))

            // The field shows state.detail, so what appears is whatever the view model accepted,
            // not the raw keystrokes.
            OutlinedTextField(
                value = state.detail,
                onValueChange = { updateDetail(it) },
                modifier = Modifier
                    .widthIn(max = 420.dp)
                    .fillMaxWidth(),
                placeholder = { Text(stringResource(hintPlaceholder)) },
                singleLine = true,
            )
        }

        Spacer(modifier = Modifier.height(Dimens.spacingLarge))

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = ::onSkip) {
                Text(stringResource(Res.string.acquisition_source_skip))
            }

            Spacer(modifier = Modifier.width(Dimens.spacingSmall))

            // Enabled only once a source is chosen, so this button never sends Submit while
            // selected is null.
            Button(
                onClick = ::onBack,
                enabled = state.selected != null,
            ) {
                Text(stringResource(Res.string.acquisition_source_back))
            }
        }
    }
}

/**
 * Shows the survey after a sign-in made in this run (not after a restored or refreshed session)
 * until it is answered or skipped, and [content] otherwise.
 */
@Composable
fun AcquisitionSourceGate(content: @Composable () -> Unit) {
    // The initial Initializing value means the first frame, before any auth event arrives, shows
    // content.
    val authState by koinInject<AuthService>().observeEvents().collectAsState(initial = AuthState.Initializing)
    // Gives a session only for an Authenticated state whose source is SignIn. Any other state or
    // source gives null, so content is shown.
    val signedIn = (authState as? AuthState.Authenticated)?.takeIf { it.source == AuthSource.SignIn }?.session
    // Held with remember only, so the value is lost if the gate leaves composition, and the survey
    // would then show again for the same session.
    var doneFor by remember { mutableStateOf<AuthSession?>(null) }
    // After onDone stores the current session, the two values compare equal and content takes
    // over. A later sign-in with a session that is not equal to it shows the survey again.
    if (signedIn != null && signedIn != doneFor) AcquisitionSourceScreen(onDone = { doneFor = signedIn }) else content()
}

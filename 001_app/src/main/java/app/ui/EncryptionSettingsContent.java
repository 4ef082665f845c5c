package app.ui;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.LockKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import androidx.compose.ui.text.TextStyle;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import garvozo.composeapp.generated.resources.Res;
import garvozo.composeapp.generated.resources.String7_commonMainKt;

import org.jetbrains.compose.resources.StringResourcesKt;

/**
 * Composable content for encryption settings.
 */
public final class EncryptionSettingsContent {
    /**
     * Shared instance exposing the title, description and lock icon content for encryption
     * settings.
     */
    public static final EncryptionSettingsContent instance = new EncryptionSettingsContent();
    /**
     * Each lambda key matches the FunctionKeyMeta key on its method and must change along with it.
     */
    private static Function2<Composer, Integer, Unit> titleContent = (Function2) ComposableLambdaKt.composableLambdaInstance(-1955006974, false, (Function2<Composer, Integer, Unit>) (composer, changed) -> title(composer, changed));
    private static Function2<Composer, Integer, Unit> descriptionContent = (Function2) ComposableLambdaKt.composableLambdaInstance(832308421, false, (Function2<Composer, Integer, Unit>) (composer, changed) -> description(composer, changed));
    private static Function2<Composer, Integer, Unit> lockIconContent = (Function2) ComposableLambdaKt.composableLambdaInstance(-1101897978, false, (Function2<Composer, Integer, Unit>) (composer, changed) -> lockIcon(composer, changed));

    public final Function2<Composer, Integer, Unit> getTitleContent() {
        return titleContent;
    }

    public final Function2<Composer, Integer, Unit> getDescriptionContent() {
        return descriptionContent;
    }

    public final Function2<Composer, Integer, Unit> getLockIconContent() {
        return lockIconContent;
    }

    @FunctionKeyMeta(key = -1955006974, startOffset = 4767, endOffset = 4829)
    private static final Unit title(Composer composer, int changed) {
        // Skips recomposition work when the composer reports no change.
        if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            composer.skipToGroupEnd();
        } else {
            // The final mask marks every argument after the text as defaulted.
            TextKt.Text_Nvy7gAk(StringResourcesKt.stringResource(String7_commonMainKt.getSettings_encryption_title(Res.string.INSTANCE), composer, 0), null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142);
        }
        return Unit.INSTANCE;
    }

    @FunctionKeyMeta(key = 832308421, startOffset = 4859, endOffset = 5106)
    private static final Unit description(Composer composer, int changed) {
        if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            composer.skipToGroupEnd();
        } else {
            String text = StringResourcesKt.stringResource(String7_commonMainKt.getSettings_encryption_file(Res.string.INSTANCE), composer, 0);
            // Description uses the small body style and the on-surface-variant color to sit below
            // the title.
            TextStyle bodySmall = MaterialTheme.INSTANCE.getTypography(composer, MaterialTheme.$stable).getBodySmall();
            TextKt.Text_Nvy7gAk(text, null, MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getOnSurfaceVariant_0d7_KjU(), null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 0, 0, 131066);
        }
        return Unit.INSTANCE;
    }

    @FunctionKeyMeta(key = -1101897978, startOffset = 5133, endOffset = 5327)
    private static final Unit lockIcon(Composer composer, int changed) {
        if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            composer.skipToGroupEnd();
        } else {
            // Lock icon is tinted with the theme primary color and has no content description.
            IconKt.Icon_ww6aTOc(LockKt.getLock(Icons.INSTANCE.getDefault()), null, null, MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getPrimary_0d7_KjU(), composer, 48, 4);
        }
        return Unit.INSTANCE;
    }
}

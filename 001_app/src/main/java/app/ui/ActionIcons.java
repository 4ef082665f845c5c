/*
 * Provides two ready-made composable icon contents, a back arrow and a file-download icon, through
 * one shared instance. Each lambda is built once when the class loads, using the same key as the
 * FunctionKeyMeta of the private function it wraps, and the getters return that lambda. When run,
 * each function either lets the composer skip or draws a Material Icon whose content description
 * comes from a generated string resource.
 */
package app.ui;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowBackKt;
import androidx.compose.material.icons.filled.FileDownloadKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import garvozo.composeapp.generated.resources.Res;
import garvozo.composeapp.generated.resources.String1_commonMainKt;
import garvozo.composeapp.generated.resources.String2_commonMainKt;

import org.jetbrains.compose.resources.StringResourcesKt;

/**
 * Centralized icon definitions for common actions.
 */
public final class ActionIcons {
    public static final ActionIcons instance = new ActionIcons();
    private static Function2<Composer, Integer, Unit> backIconContent = (Function2) ComposableLambdaKt.composableLambdaInstance(1545791943, false, (Function2<Composer, Integer, Unit>) (composer, changed) -> backIcon(composer, changed));
    private static Function2<Composer, Integer, Unit> exportIconContent = (Function2) ComposableLambdaKt.composableLambdaInstance(-506576, false, (Function2<Composer, Integer, Unit>) (composer, changed) -> exportIcon(composer, changed));

    public final Function2<Composer, Integer, Unit> getBackIcon() {
        return backIconContent;
    }

    public final Function2<Composer, Integer, Unit> getExportIcon() {
        return exportIconContent;
    }

    @FunctionKeyMeta(key = 1545791943, startOffset = 12398, endOffset = 12544)
    private static final Unit backIcon(Composer composer, int changed) {
        // When the low two bits of changed equal 2, e.g. changed = 2, the first argument is false,
        // so the composer may skip and keep the previously drawn icon through skipToGroupEnd.
        if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            composer.skipToGroupEnd();
        } else {
            IconKt.Icon_ww6aTOc(ArrowBackKt.getArrowBack(Icons.AutoMirrored.Filled.INSTANCE), StringResourcesKt.stringResource(String1_commonMainKt.getCd_back(Res.string.INSTANCE), composer, 0), null, 0L, composer, 0, 12);
        }
        return Unit.INSTANCE;
    }

    @FunctionKeyMeta(key = -506576, startOffset = 13773, endOffset = 13921)
    private static final Unit exportIcon(Composer composer, int changed) {
        if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            composer.skipToGroupEnd();
        } else {
            // The download icon's description reuses the export dialog title, so assistive tools
            // announce that title for this icon.
            IconKt.Icon_ww6aTOc(FileDownloadKt.getFileDownload(Icons.Filled.INSTANCE), StringResourcesKt.stringResource(String2_commonMainKt.getExport_dialog_title(Res.string.INSTANCE), composer, 0), null, 0L, composer, 0, 12);
        }
        return Unit.INSTANCE;
    }
}

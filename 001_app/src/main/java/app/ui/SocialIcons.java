/*
 * Holds three composable icon lambdas on one shared instance, each built once at class loading
 * with composableLambdaInstance, under the same key as the FunctionKeyMeta of the function it
 * wraps. The getters hand out those stored lambdas. Each wrapped function either lets the composer
 * skip or loads a drawable from generated resources with painterResource. It then draws that
 * drawable with Icon, sized to Dimens icon size and given no content description. The functions
 * differ only in the drawable they load and the tint they pass.
 */
package app.ui;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.internal.FunctionKeyMeta;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.painter.Painter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import garvozo.composeapp.generated.resources.Drawable0_commonMainKt;
import garvozo.composeapp.generated.resources.Res;

import org.jetbrains.compose.resources.ImageResourcesKt;

/**
 * Icon content for the Google, Apple and Microsoft buttons.
 * Google and Microsoft icons use Color Unspecified to keep their
 * original colors. Apple is tinted with an app color.
 */
public final class SocialIcons {
    public static final SocialIcons instance = new SocialIcons();
    /**
     * The lambdas sit in static fields created eagerly, so repeated getter calls return one
     * identical object rather than a new lambda each time.
     */
    private static Function2<Composer, Integer, Unit> googleIconContent = (Function2) ComposableLambdaKt.composableLambdaInstance(241572406, false, (Function2<Composer, Integer, Unit>) (composer, changed) -> googleIcon(composer, changed));
    private static Function2<Composer, Integer, Unit> appleIconContent = (Function2) ComposableLambdaKt.composableLambdaInstance(896431135, false, (Function2<Composer, Integer, Unit>) (composer, changed) -> appleIcon(composer, changed));
    private static Function2<Composer, Integer, Unit> microsoftIconContent = (Function2) ComposableLambdaKt.composableLambdaInstance(282708107, false, (Function2<Composer, Integer, Unit>) (composer, changed) -> microsoftIcon(composer, changed));

    public final Function2<Composer, Integer, Unit> getGoogleIcon() {
        return googleIconContent;
    }

    public final Function2<Composer, Integer, Unit> getAppleIcon() {
        return appleIconContent;
    }

    public final Function2<Composer, Integer, Unit> getMicrosoftIcon() {
        return microsoftIconContent;
    }

    @FunctionKeyMeta(key = 241572406, startOffset = 22738, endOffset = 22999)
    private static final Unit googleIcon(Composer composer, int changed) {
        // With changed = 2 the low two bits equal 2, so the first argument is false and the
        // composer may skip, keeping the icon drawn earlier through skipToGroupEnd; any other low
        // bits force the draw.
        if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            composer.skipToGroupEnd();
        } else {
            Painter painterResource = ImageResourcesKt.painterResource(Drawable0_commonMainKt.getIc_google(Res.drawable.INSTANCE), composer, 0);
            Modifier modifier = Modifier.Companion;
            // Passing Color Unspecified as the tint makes Icon draw the painter without a color
            // filter.
            long unspecified = Color.Companion.getUnspecified_0d7_KjU();
            // A null content description makes the icon decorative, so any accessible label has to
            // come from the surrounding button.
            IconKt.Icon_ww6aTOc(painterResource, (String) null, SizeKt.size_3ABfNKs(modifier, Dimens.INSTANCE.getIconSize()), unspecified, composer, 3504, 0);
        }
        return Unit.INSTANCE;
    }

    @FunctionKeyMeta(key = 896431135, startOffset = 23401, endOffset = 23652)
    private static final Unit appleIcon(Composer composer, int changed) {
        if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            composer.skipToGroupEnd();
        } else {
            Painter painterResource = ImageResourcesKt.painterResource(Drawable0_commonMainKt.getIc_apple(Res.drawable.INSTANCE), composer, 0);
            Modifier modifier = Modifier.Companion;
            // The tint is read from ThemeColors.themeColor each time this function executes, so
            // the icon takes whatever color that call returns during composition.
            long themeColor = ThemeColors.themeColor();
            IconKt.Icon_ww6aTOc(painterResource, (String) null, SizeKt.size_3ABfNKs(modifier, Dimens.INSTANCE.getIconSize()), themeColor, composer, 3504, 0);
        }
        return Unit.INSTANCE;
    }

    @FunctionKeyMeta(key = 282708107, startOffset = 24066, endOffset = 24330)
    private static final Unit microsoftIcon(Composer composer, int changed) {
        if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            composer.skipToGroupEnd();
        } else {
            Painter painterResource = ImageResourcesKt.painterResource(Drawable0_commonMainKt.getIc_microsoft(Res.drawable.INSTANCE), composer, 0);
            Modifier modifier = Modifier.Companion;
            // This is the same unspecified tint as the Google icon, so this drawable also keeps
            // its own colors.
            long unspecified = Color.Companion.getUnspecified_0d7_KjU();
            IconKt.Icon_ww6aTOc(painterResource, (String) null, SizeKt.size_3ABfNKs(modifier, Dimens.INSTANCE.getIconSize()), unspecified, composer, 3504, 0);
        }
        return Unit.INSTANCE;
    }
}

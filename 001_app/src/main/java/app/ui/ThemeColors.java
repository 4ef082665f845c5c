/*
 * Keeps twenty-nine numbered theme colors and white, black and transparent as private static final
 * longs, all computed once during class initialization. Each numbered color has its own getter
 * that returns the stored long unchanged. The getters return a primitive, so no Color object is
 * allocated per call, and nothing here changes a color or derives one from another.
 */
package app.ui;

import androidx.compose.ui.graphics.ColorKt;

/**
 * Fixed app color constants, each stored as a Compose Color in its packed long form. The getters
 * return that long rather than a boxed Color; Kotlin callers read them as Color through AppColors.
 */
public final class ThemeColors {
    /**
     * ColorKt.Color(long) reads its argument as a 32-bit 0xAARRGGBB value and returns Color's
     * packed long, which moves those bits into the upper half. The stored field is therefore not
     * equal to the literal passed in, and it will not match a raw ARGB number or work where an
     * ARGB int is expected.
     */
    private static final long themeColor1 = ColorKt.Color(4278980115L);
    private static final long themeColor2 = ColorKt.Color(4279638561L);
    private static final long themeColor3 = ColorKt.Color(4280033320L);
    private static final long themeColor4 = ColorKt.Color(4280362544L);
    private static final long themeColor5 = ColorKt.Color(4289382399L);
    private static final long themeColor6 = ColorKt.Color(4278857823L);
    private static final long themeColor7 = ColorKt.Color(4281684611L);
    private static final long themeColor8 = ColorKt.Color(4292273151L);
    private static final long themeColor9 = ColorKt.Color(4287271072L);
    private static final long themeColor10 = ColorKt.Color(4281547853L);
    private static final long themeColor11 = ColorKt.Color(4292535033L);
    private static final long themeColor12 = ColorKt.Color(4292721888L);
    private static final long themeColor13 = ColorKt.Color(4282329156L);
    private static final long themeColor14 = ColorKt.Color(4283907676L);
    private static final long themeColor15 = ColorKt.Color(4294629629L);
    private static final long themeColor16 = ColorKt.Color(4294948011L);
    private static final long themeColor17 = ColorKt.Color(4285071365L);
    private static final long themeColor18 = ColorKt.Color(4287823882L);
    private static final long themeColor19 = ColorKt.Color(4294957782L);
    private static final long themeColor20 = ColorKt.Color(4293060083L);
    private static final long themeColor21 = ColorKt.Color(4289178552L);
    private static final long themeColor22 = ColorKt.Color(4287533209L);
    private static final long themeColor23 = ColorKt.Color(4282665043L);
    private static final long themeColor24 = ColorKt.Color(4293059305L);
    private static final long themeColor25 = ColorKt.Color(4281217078L);
    private static final long themeColor26 = ColorKt.Color(4282474385L);
    private static final long themeColor27 = ColorKt.Color(4279657780L);
    private static final long themeColor28 = ColorKt.Color(4286926094L);
    /**
     * The field numbers only order the declarations; no code here relates one color to its
     * neighbors, so each value can be changed on its own.
     */
    private static final long themeColor29 = ColorKt.Color(4280166715L);
    /**
     * These three hold the same values as Compose's built-in white, black and transparent.
     */
    private static final long white = ColorKt.Color(0xFFFFFFFFL);
    private static final long black = ColorKt.Color(0xFF000000L);
    private static final long transparent = ColorKt.Color(0x00000000L);

    /**
     * Like every getter below, this reads a final static field, so repeated calls return the
     * identical long and need no synchronization once the class is initialized.
     */
    public static final long getThemeColor1() {
        return themeColor1;
    }

    public static final long getThemeColor2() {
        return themeColor2;
    }

    public static final long getThemeColor3() {
        return themeColor3;
    }

    public static final long getThemeColor4() {
        return themeColor4;
    }

    public static final long getThemeColor5() {
        return themeColor5;
    }

    public static final long getThemeColor6() {
        return themeColor6;
    }

    public static final long getThemeColor7() {
        return themeColor7;
    }

    public static final long getThemeColor8() {
        return themeColor8;
    }

    public static final long getThemeColor9() {
        return themeColor9;
    }

    public static final long getThemeColor10() {
        return themeColor10;
    }

    public static final long getThemeColor11() {
        return themeColor11;
    }

    public static final long getThemeColor12() {
        return themeColor12;
    }

    public static final long getThemeColor13() {
        return themeColor13;
    }

    public static final long getThemeColor14() {
        return themeColor14;
    }

    public static final long getThemeColor15() {
        return themeColor15;
    }

    public static final long getThemeColor16() {
        return themeColor16;
    }

    public static final long getThemeColor17() {
        return themeColor17;
    }

    public static final long getThemeColor18() {
        return themeColor18;
    }

    public static final long getThemeColor19() {
        return themeColor19;
    }

    public static final long getThemeColor20() {
        return themeColor20;
    }

    public static final long getThemeColor21() {
        return themeColor21;
    }

    public static final long getThemeColor22() {
        return themeColor22;
    }

    public static final long getThemeColor23() {
        return themeColor23;
    }

    public static final long getThemeColor24() {
        return themeColor24;
    }

    public static final long getThemeColor25() {
        return themeColor25;
    }

    public static final long getThemeColor26() {
        return themeColor26;
    }

    public static final long getThemeColor27() {
        return themeColor27;
    }

    public static final long getThemeColor28() {
        return themeColor28;
    }

    public static final long getThemeColor29() {
        return themeColor29;
    }
}

package app.ui

import androidx.compose.ui.graphics.Color

/**
 * The colors of [ThemeColors] as Compose [Color] values, with the names the screens use for the
 * dark theme's text greys, brand, error, panel, field and card tones.
 */
object AppColors {
    /**
     * ThemeColors hands out packed color bits as a Long, and toULong passes the same bits to
     * Color's ULong constructor.
     */
    private fun color(packed: Long) = Color(packed.toULong())

    /**
     * These are getters, not stored values, so each read builds the Color again from ThemeColors.
     */
    val themeColor2 get() = color(ThemeColors.getThemeColor2())
    val themeColor3 get() = color(ThemeColors.getThemeColor3())
    val themeColor5 get() = color(ThemeColors.getThemeColor5())
    val themeColor20 get() = color(ThemeColors.getThemeColor20())
    val themeColor21 get() = color(ThemeColors.getThemeColor21())
    val themeColor29 get() = color(ThemeColors.getThemeColor29())

    /**
     * Several names share one color: gray100, fieldContainer and cardColor are all themeColor3.
     */
    val gray100 get() = themeColor3
    val gray500 get() = themeColor21
    val gray700 get() = themeColor20
    val brand500 get() = themeColor5
    val error get() = color(ThemeColors.getThemeColor16())
    val panelBackground get() = themeColor2
    val fieldContainer get() = themeColor3
    val fieldContainerFocused get() = color(ThemeColors.getThemeColor4())
    val fieldIndicatorFocused get() = themeColor5
    val cardColor get() = themeColor3
    val selectedCardColor get() = color(ThemeColors.getThemeColor7())
}

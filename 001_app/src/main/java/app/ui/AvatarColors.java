/*
 * Maps a numeric id to one of ten fixed avatar colors, so the same id always gets the same color,
 * with a separate neutral color reserved for -1.
 */
package app.ui;

import androidx.compose.ui.graphics.ColorKt;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AvatarColors {
    private static final List<Long> palette = CollectionsKt.listOf(
            ColorKt.Color(4280391411L),
            ColorKt.Color(4293467747L),
            ColorKt.Color(4283215696L),
            ColorKt.Color(4294940672L),
            ColorKt.Color(4288423856L),
            ColorKt.Color(4278238420L),
            ColorKt.Color(4294951175L),
            ColorKt.Color(4286141768L),
            ColorKt.Color(4284513675L),
            ColorKt.Color(4291681337L)
    );

    // -1 gets a fixed neutral color; any other id picks a palette entry by its hash.
    public static final long avatarColor(int id) {
        if (id == -1) {
            return ColorKt.Color(4284922730L);
        }
        // Integer.hashCode returns the id itself, so this is the id's absolute value modulo ten:
        // id 23 picks index 3 and id -7 picks index 7.
        int index = Math.abs(Integer.hashCode(id)) % palette.size();
        return palette.get(index);
    }
}

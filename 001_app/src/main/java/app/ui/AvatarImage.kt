package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import java.util.Base64

/**
 * A user's picture: the image given as base64 (plain or as a `data:` URL) when it decodes, else
 * the generated avatar for the seed.
 */
object AvatarImage {
    @Composable
    operator fun invoke(imageB64: String?, seed: String, size: Dp, modifier: Modifier = Modifier) {
        // Keyed on imageB64 alone, so a picture string is decoded once and not on every
        // recomposition. A null string gives a null bitmap and the generated avatar.
        val bitmap = remember(imageB64) { imageB64?.let(::decodeImage) }
        if (bitmap != null) {
            Image(bitmap, null, modifier.size(size).clip(CircleShape), contentScale = ContentScale.Crop)
        } else {
            UserAvatar.drawAvatar(seed = seed, size = size, modifier = modifier)
        }
    }

    /** The profile picture from [context], else an avatar seeded by [email] in [textStyle]. */
    @Composable
    fun Avatar(context: String?, email: String?, size: Dp, textStyle: TextStyle) {
        // A null email still yields a seed, so an avatar is always drawn.
        ProvideTextStyle(textStyle) { invoke(context, email.orEmpty(), size) }
    }

    /**
     * Any failure, such as bad base64 or bytes Skia cannot read, yields null instead of throwing.
     */
    private fun decodeImage(text: String): ImageBitmap? = runCatching {
        // substringAfter returns the whole text when "base64," is absent, so plain base64 and
        // `data:` URLs take the same path. The MIME decoder skips line breaks.
        val bytes = Base64.getMimeDecoder().decode(text.substringAfter("base64,"))
        org.jetbrains.skia.Image.makeFromEncoded(bytes).toComposeImageBitmap()
    }.getOrNull()
}

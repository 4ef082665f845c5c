package app.ui

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.feliperce.avatarkt.Avatar
import io.github.feliperce.avatarkt.AvatarVariant
import org.koin.compose.koinInject

object UserAvatar {
@Composable
fun drawAvatar(
    seed: String,
    size: Dp = 32.dp,
    shape: Shape = CircleShape,
    modifier: Modifier = Modifier,
) {
    Avatar(
        seed = seed,
        variant = AvatarVariant.WACKY,
        size = size,
        shape = shape,
        modifier = modifier,
    )
}

@Composable
fun drawAvatarOrName(
    speakerId: Int?,
    displayName: String,
    size: Dp = 32.dp,
    shape: Shape = CircleShape,
    modifier: Modifier = Modifier,
) {
    // Only a speaker id of exactly -1 takes the signed-in branch; null and every other value draw a
    // generated avatar seeded by the display name.
    if (speakerId == null || speakerId != -1) {
        drawAvatar(
            seed = displayName,
            size = size,
            shape = shape,
            modifier = modifier,
        )
    } else {
        // Speaker -1 stands for the signed-in user: show their stored image and name.
        val auth: AuthService = koinInject()
        val userState = auth.observeUser().collectAsState()
        // Starts as Initializing, so profileName stays null until the first authenticated event
        // arrives.
        val sessionState = auth.observeEvents().collectAsState(initial = AuthState.Initializing)
        val profileName = (sessionState.value as? AuthState.Authenticated)?.session?.user?.displayName
        // The seed prefers the stored display name, then the session profile name, then the passed
        // name.
        AvatarImage(
            imageB64 = userState.value?.avatarUrl,
            seed = userState.value?.displayName ?: profileName ?: displayName,
            size = size,
            modifier = modifier,
        )
    }
}
}

/*
 * Registers five drawables, each backed by its own XML file under composeResources with an empty
 * qualifier set, and exposes them both as Res.drawable extension properties and through a
 * collector that fills a name-keyed map. JvmName fixes the JVM facade class name, and the opt-in
 * covers the internal resource API constructors used below.
 */
@file:JvmName("Drawable0_commonMainKt")
@file:OptIn(InternalResourceApi::class)

package garvozo.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * The holder is private to this file, so the extension getters and the collector are the only ways
 * in. Its lazy properties build each DrawableResource on first read, so every path returns the
 * same instance.
 */
private object CommonMainDrawable0 {
    /**
     * Offset and size of -1 make the item cover its whole file, unlike the string entries, which
     * are slices of one shared file.
     */
    val app_icon: DrawableResource by lazy { DrawableResource("drawable:app_icon", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/drawable/app_icon.xml", -1, -1))) }
    val ic_apple: DrawableResource by lazy { DrawableResource("drawable:ic_apple", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/drawable/ic_apple.xml", -1, -1))) }
    val ic_google: DrawableResource by lazy { DrawableResource("drawable:ic_google", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/drawable/ic_google.xml", -1, -1))) }
    val ic_microsoft: DrawableResource by lazy { DrawableResource("drawable:ic_microsoft", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/drawable/ic_microsoft.xml", -1, -1))) }
    val menu_header_image: DrawableResource by lazy { DrawableResource("drawable:menu_header_image", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/drawable/menu_header_image.xml", -1, -1))) }
}

/**
 * Adds all five drawables under their bare names, without the "drawable:" id prefix. Reading each
 * property here forces its lazy initialization, and put overwrites any entry already under that
 * name.
 */
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
    map.put("app_icon", CommonMainDrawable0.app_icon)
    map.put("ic_apple", CommonMainDrawable0.ic_apple)
    map.put("ic_google", CommonMainDrawable0.ic_google)
    map.put("ic_microsoft", CommonMainDrawable0.ic_microsoft)
    map.put("menu_header_image", CommonMainDrawable0.menu_header_image)
}

/**
 * Call sites write Res.drawable.app_icon, and the getter returns the holder's lazy value.
 */
public val Res.drawable.app_icon: DrawableResource
    get() = CommonMainDrawable0.app_icon

public val Res.drawable.ic_apple: DrawableResource
    get() = CommonMainDrawable0.ic_apple

public val Res.drawable.ic_google: DrawableResource
    get() = CommonMainDrawable0.ic_google

public val Res.drawable.ic_microsoft: DrawableResource
    get() = CommonMainDrawable0.ic_microsoft

/**
 * The same pattern holds for every drawable: the extension name, the map key and the id suffix are
 * identical.
 */
public val Res.drawable.menu_header_image: DrawableResource
    get() = CommonMainDrawable0.menu_header_image

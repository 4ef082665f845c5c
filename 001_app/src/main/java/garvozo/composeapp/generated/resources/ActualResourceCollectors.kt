/*
 * Builds lookup tables from resource keys to drawable, string, string-array, plural and font
 * resources, and exposes each one as an extension property on Res. Each table sits behind a lazy
 * delegate, so it is filled once on first read and every later read returns the same map. The
 * getters only return that cached value. Callers see a read-only Map even though a mutable map
 * backs it.
 */
package garvozo.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Kotlin's default lazy is synchronized, so concurrent first reads still run the collector only
 * once.
 */
private val allDrawableResourcesMap: Map<String, DrawableResource> by lazy {
    mutableMapOf<String, DrawableResource>().also { map ->
        _collectCommonMainDrawable0Resources(map)
    }
}

@InternalResourceApi
public val Res.allDrawableResources: Map<String, DrawableResource>
    get() = allDrawableResourcesMap

private val allStringArrayResourcesMap: Map<String, StringArrayResource> by lazy {
    // The empty also block adds nothing, so this map always stays empty, and the plural and font
    // maps below do too.
    mutableMapOf<String, StringArrayResource>().also { }
}

@InternalResourceApi
public val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() = allStringArrayResourcesMap

private val allStringResourcesMap: Map<String, StringResource> by lazy {
    // All ten collectors receive one shared map and are called in order from 0 to 9.
    mutableMapOf<String, StringResource>().also { map ->
        _collectCommonMainString0Resources(map)
        _collectCommonMainString1Resources(map)
        _collectCommonMainString2Resources(map)
        _collectCommonMainString3Resources(map)
        _collectCommonMainString4Resources(map)
        _collectCommonMainString5Resources(map)
        _collectCommonMainString6Resources(map)
        _collectCommonMainString7Resources(map)
        _collectCommonMainString8Resources(map)
        _collectCommonMainString9Resources(map)
    }
}

@InternalResourceApi
public val Res.allStringResources: Map<String, StringResource>
    get() = allStringResourcesMap

private val allPluralStringResourcesMap: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>().also { }
}

@InternalResourceApi
public val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() = allPluralStringResourcesMap

private val allFontResourcesMap: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>().also { }
}

@InternalResourceApi
public val Res.allFontResources: Map<String, FontResource>
    get() = allFontResourcesMap

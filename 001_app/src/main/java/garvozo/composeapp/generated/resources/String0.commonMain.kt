/*
 * Declares the string resources from acquisition_source_app_store to auth_error_rate_limit, in
 * alphabetical order, and exposes each in three ways: a lazily built StringResource in a private
 * holder, an entry the collector puts in a caller's name-keyed map, and a Res.string extension
 * property. Every entry points into the same strings.commonMain.cvr file with an empty qualifier
 * set, each at its own byte offset and length, so a lookup reads only its own slice. JvmName fixes
 * the JVM facade class name, and the opt-in is needed because ResourceItem and these constructors
 * are internal resource API.
 */
@file:JvmName("String0_commonMainKt")
@file:OptIn(InternalResourceApi::class)

package garvozo.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Holds one property per string. With by lazy, each StringResource is built on first read and the
 * same instance is returned afterwards; lazy's default synchronized mode keeps concurrent first
 * reads to one instance. The holder is private to this file, so the collector and the extension
 * properties are the only ways to reach it.
 */
private object CommonMainString0 {
    /**
     * The first argument is the id, prefixed with "string:", and the second is the bare key used
     * by the collector. The item reads 48 bytes starting at offset 0 of the .cvr file.
     */
    val acquisition_source_app_store: StringResource by lazy { StringResource("string:acquisition_source_app_store", "acquisition_source_app_store", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 0, 48))) }
    /**
     * Entries are packed in order with one byte between them: the previous one ends at 0 + 48 =
     * 48, so this one starts at 49 and takes 91 bytes.
     */
    val acquisition_source_app_store_detail_placeholder: StringResource by lazy { StringResource("string:acquisition_source_app_store_detail_placeholder", "acquisition_source_app_store_detail_placeholder", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 49, 91))) }
    /**
     * The same rule gives 49 + 91 + 1 = 141, the offset used here.
     */
    val acquisition_source_back: StringResource by lazy { StringResource("string:acquisition_source_back", "acquisition_source_back", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 141, 43))) }
    val acquisition_source_friend_referral: StringResource by lazy { StringResource("string:acquisition_source_friend_referral", "acquisition_source_friend_referral", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 185, 70))) }
    /**
     * The chain goes on: 185 + 70 + 1 = 256.
     */
    val acquisition_source_other: StringResource by lazy { StringResource("string:acquisition_source_other", "acquisition_source_other", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 256, 40))) }
    val acquisition_source_other_detail_placeholder: StringResource by lazy { StringResource("string:acquisition_source_other_detail_placeholder", "acquisition_source_other_detail_placeholder", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 297, 83))) }
    val acquisition_source_search_engine: StringResource by lazy { StringResource("string:acquisition_source_search_engine", "acquisition_source_search_engine", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 381, 60))) }
    val acquisition_source_skip: StringResource by lazy { StringResource("string:acquisition_source_skip", "acquisition_source_skip", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 442, 39))) }
    val acquisition_source_social_media: StringResource by lazy { StringResource("string:acquisition_source_social_media", "acquisition_source_social_media", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 482, 55))) }
    /**
     * Sizes vary freely; this entry takes 87 bytes from 538, so the next starts at 538 + 87 + 1 =
     * 626.
     */
    val acquisition_source_subtitle: StringResource by lazy { StringResource("string:acquisition_source_subtitle", "acquisition_source_subtitle", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 538, 87))) }
    val acquisition_source_title: StringResource by lazy { StringResource("string:acquisition_source_title", "acquisition_source_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 626, 68))) }
    val acquisition_source_youtube: StringResource by lazy { StringResource("string:acquisition_source_youtube", "acquisition_source_youtube", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 695, 46))) }
    /**
     * At 101 bytes this slice ends at 742 + 101 = 843, and the following entry starts at 844.
     */
    val acquisition_source_youtube_detail_placeholder: StringResource by lazy { StringResource("string:acquisition_source_youtube_detail_placeholder", "acquisition_source_youtube_detail_placeholder", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 742, 101))) }
    /**
     * action_cancel is the entry the workspace delete dialog uses for its cancel button. Its
     * offset, 844, continues the chain from the entry above.
     */
    val action_cancel: StringResource by lazy { StringResource("string:action_cancel", "action_cancel", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 844, 29))) }
    val action_copy_link: StringResource by lazy { StringResource("string:action_copy_link", "action_copy_link", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 874, 36))) }
    val action_logout: StringResource by lazy { StringResource("string:action_logout", "action_logout", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 911, 33))) }
    val action_remove: StringResource by lazy { StringResource("string:action_remove", "action_remove", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 945, 29))) }
    /**
     * Offsets and sizes must match the .cvr file byte for byte. Changing one entry's size moves
     * the offset of every entry after it, in this holder and beyond.
     */
    val action_retry: StringResource by lazy { StringResource("string:action_retry", "action_retry", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 975, 28))) }
    val action_save: StringResource by lazy { StringResource("string:action_save", "action_save", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1004, 27))) }
    val action_scroll_to_bottom: StringResource by lazy { StringResource("string:action_scroll_to_bottom", "action_scroll_to_bottom", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1032, 55))) }
    /**
     * 1088 + 64 + 1 = 1153, the offset of the first ai_tools entry below.
     */
    val action_update_payment_method: StringResource by lazy { StringResource("string:action_update_payment_method", "action_update_payment_method", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1088, 64))) }
    val ai_tools_category_dev: StringResource by lazy { StringResource("string:ai_tools_category_dev", "ai_tools_category_dev", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1153, 57))) }
    val ai_tools_category_general: StringResource by lazy { StringResource("string:ai_tools_category_general", "ai_tools_category_general", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1211, 45))) }
    val ai_tools_category_mgmt: StringResource by lazy { StringResource("string:ai_tools_category_mgmt", "ai_tools_category_mgmt", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1257, 46))) }
    val ai_tools_template_cost: StringResource by lazy { StringResource("string:ai_tools_template_cost", "ai_tools_template_cost", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1304, 46))) }
    /**
     * 1304 + 46 + 1 = 1351. The sizes count bytes, not characters.
     */
    val app_name: StringResource by lazy { StringResource("string:app_name", "app_name", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1351, 28))) }
    /**
     * At 166 bytes this is the longest slice in the holder, running from 1380 to 1546, with the
     * next entry at 1547.
     */
    val auth_continue_without_account_hint: StringResource by lazy { StringResource("string:auth_continue_without_account_hint", "auth_continue_without_account_hint", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1380, 166))) }
    val auth_divider_email: StringResource by lazy { StringResource("string:auth_divider_email", "auth_divider_email", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1547, 58))) }
    val auth_divider_guest: StringResource by lazy { StringResource("string:auth_divider_guest", "auth_divider_guest", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1606, 30))) }
    val auth_email_label: StringResource by lazy { StringResource("string:auth_email_label", "auth_email_label", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1637, 32))) }
    val auth_email_placeholder: StringResource by lazy { StringResource("string:auth_email_placeholder", "auth_email_placeholder", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1670, 50))) }
    /**
     * The auth_error entries keep the same packing: 1721 + 78 + 1 = 1800 for the invalid-email
     * entry.
     */
    val auth_error_generic: StringResource by lazy { StringResource("string:auth_error_generic", "auth_error_generic", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1721, 78))) }
    val auth_error_invalid_email: StringResource by lazy { StringResource("string:auth_error_invalid_email", "auth_error_invalid_email", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1800, 80))) }
    val auth_error_network: StringResource by lazy { StringResource("string:auth_error_network", "auth_error_network", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 1881, 118))) }
    val auth_error_otp_invalid: StringResource by lazy { StringResource("string:auth_error_otp_invalid", "auth_error_otp_invalid", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 2000, 102))) }
    val auth_error_otp_too_short: StringResource by lazy { StringResource("string:auth_error_otp_too_short", "auth_error_otp_too_short", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 2103, 64))) }
    /**
     * The last entry covers bytes 2168 to 2268, which is where the slices in this holder end.
     */
    val auth_error_rate_limit: StringResource by lazy { StringResource("string:auth_error_rate_limit", "auth_error_rate_limit", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 2168, 101))) }
}

/**
 * Copies every holder entry, 37 in all, into the caller's map under its bare key. Reading each
 * property forces its lazy initialization, so one call builds all 37 StringResource objects at
 * once, and put replaces any value already stored under one of these keys.
 */
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
    // The map key is the second constructor argument, not the "string:"-prefixed id, so a lookup
    // by the id string finds nothing here.
    map.put("acquisition_source_app_store", CommonMainString0.acquisition_source_app_store)
    map.put("acquisition_source_app_store_detail_placeholder", CommonMainString0.acquisition_source_app_store_detail_placeholder)
    map.put("acquisition_source_back", CommonMainString0.acquisition_source_back)
    map.put("acquisition_source_friend_referral", CommonMainString0.acquisition_source_friend_referral)
    map.put("acquisition_source_other", CommonMainString0.acquisition_source_other)
    map.put("acquisition_source_other_detail_placeholder", CommonMainString0.acquisition_source_other_detail_placeholder)
    map.put("acquisition_source_search_engine", CommonMainString0.acquisition_source_search_engine)
    map.put("acquisition_source_skip", CommonMainString0.acquisition_source_skip)
    map.put("acquisition_source_social_media", CommonMainString0.acquisition_source_social_media)
    map.put("acquisition_source_subtitle", CommonMainString0.acquisition_source_subtitle)
    map.put("acquisition_source_title", CommonMainString0.acquisition_source_title)
    map.put("acquisition_source_youtube", CommonMainString0.acquisition_source_youtube)
    map.put("acquisition_source_youtube_detail_placeholder", CommonMainString0.acquisition_source_youtube_detail_placeholder)
    // A typo in a key here would break only name-based lookups; the action_cancel extension
    // property reads the holder directly.
    map.put("action_cancel", CommonMainString0.action_cancel)
    map.put("action_copy_link", CommonMainString0.action_copy_link)
    map.put("action_logout", CommonMainString0.action_logout)
    map.put("action_remove", CommonMainString0.action_remove)
    map.put("action_retry", CommonMainString0.action_retry)
    map.put("action_save", CommonMainString0.action_save)
    map.put("action_scroll_to_bottom", CommonMainString0.action_scroll_to_bottom)
    map.put("action_update_payment_method", CommonMainString0.action_update_payment_method)
    map.put("ai_tools_category_dev", CommonMainString0.ai_tools_category_dev)
    map.put("ai_tools_category_general", CommonMainString0.ai_tools_category_general)
    map.put("ai_tools_category_mgmt", CommonMainString0.ai_tools_category_mgmt)
    map.put("ai_tools_template_cost", CommonMainString0.ai_tools_template_cost)
    // Keys go in holder order, so the map's iteration order follows it only if the caller passes
    // an insertion-ordered map such as LinkedHashMap.
    map.put("app_name", CommonMainString0.app_name)
    map.put("auth_continue_without_account_hint", CommonMainString0.auth_continue_without_account_hint)
    map.put("auth_divider_email", CommonMainString0.auth_divider_email)
    map.put("auth_divider_guest", CommonMainString0.auth_divider_guest)
    map.put("auth_email_label", CommonMainString0.auth_email_label)
    map.put("auth_email_placeholder", CommonMainString0.auth_email_placeholder)
    map.put("auth_error_generic", CommonMainString0.auth_error_generic)
    map.put("auth_error_invalid_email", CommonMainString0.auth_error_invalid_email)
    map.put("auth_error_network", CommonMainString0.auth_error_network)
    map.put("auth_error_otp_invalid", CommonMainString0.auth_error_otp_invalid)
    map.put("auth_error_otp_too_short", CommonMainString0.auth_error_otp_too_short)
    // The last put matches the last holder property, so every holder entry is reachable by name.
    map.put("auth_error_rate_limit", CommonMainString0.auth_error_rate_limit)
}

/**
 * Public extensions on the Res.string marker object let call sites write
 * Res.string.acquisition_source_app_store. The getter returns the holder's lazy value, the same
 * instance the collector puts in the map.
 */
public val Res.string.acquisition_source_app_store: StringResource
    get() = CommonMainString0.acquisition_source_app_store

public val Res.string.acquisition_source_app_store_detail_placeholder: StringResource
    get() = CommonMainString0.acquisition_source_app_store_detail_placeholder

public val Res.string.acquisition_source_back: StringResource
    get() = CommonMainString0.acquisition_source_back

public val Res.string.acquisition_source_friend_referral: StringResource
    get() = CommonMainString0.acquisition_source_friend_referral

public val Res.string.acquisition_source_other: StringResource
    get() = CommonMainString0.acquisition_source_other

public val Res.string.acquisition_source_other_detail_placeholder: StringResource
    get() = CommonMainString0.acquisition_source_other_detail_placeholder

public val Res.string.acquisition_source_search_engine: StringResource
    get() = CommonMainString0.acquisition_source_search_engine

public val Res.string.acquisition_source_skip: StringResource
    get() = CommonMainString0.acquisition_source_skip

public val Res.string.acquisition_source_social_media: StringResource
    get() = CommonMainString0.acquisition_source_social_media

public val Res.string.acquisition_source_subtitle: StringResource
    get() = CommonMainString0.acquisition_source_subtitle

public val Res.string.acquisition_source_title: StringResource
    get() = CommonMainString0.acquisition_source_title

public val Res.string.acquisition_source_youtube: StringResource
    get() = CommonMainString0.acquisition_source_youtube

public val Res.string.acquisition_source_youtube_detail_placeholder: StringResource
    get() = CommonMainString0.acquisition_source_youtube_detail_placeholder

/**
 * The workspace delete dialog reads this property through stringResource.
 */
public val Res.string.action_cancel: StringResource
    get() = CommonMainString0.action_cancel

public val Res.string.action_copy_link: StringResource
    get() = CommonMainString0.action_copy_link

public val Res.string.action_logout: StringResource
    get() = CommonMainString0.action_logout

public val Res.string.action_remove: StringResource
    get() = CommonMainString0.action_remove

public val Res.string.action_retry: StringResource
    get() = CommonMainString0.action_retry

public val Res.string.action_save: StringResource
    get() = CommonMainString0.action_save

public val Res.string.action_scroll_to_bottom: StringResource
    get() = CommonMainString0.action_scroll_to_bottom

public val Res.string.action_update_payment_method: StringResource
    get() = CommonMainString0.action_update_payment_method

public val Res.string.ai_tools_category_dev: StringResource
    get() = CommonMainString0.ai_tools_category_dev

public val Res.string.ai_tools_category_general: StringResource
    get() = CommonMainString0.ai_tools_category_general

public val Res.string.ai_tools_category_mgmt: StringResource
    get() = CommonMainString0.ai_tools_category_mgmt

public val Res.string.ai_tools_template_cost: StringResource
    get() = CommonMainString0.ai_tools_template_cost

/**
 * As with every extension here, nothing is built until the first read.
 */
public val Res.string.app_name: StringResource
    get() = CommonMainString0.app_name

public val Res.string.auth_continue_without_account_hint: StringResource
    get() = CommonMainString0.auth_continue_without_account_hint

public val Res.string.auth_divider_email: StringResource
    get() = CommonMainString0.auth_divider_email

public val Res.string.auth_divider_guest: StringResource
    get() = CommonMainString0.auth_divider_guest

public val Res.string.auth_email_label: StringResource
    get() = CommonMainString0.auth_email_label

public val Res.string.auth_email_placeholder: StringResource
    get() = CommonMainString0.auth_email_placeholder

public val Res.string.auth_error_generic: StringResource
    get() = CommonMainString0.auth_error_generic

public val Res.string.auth_error_invalid_email: StringResource
    get() = CommonMainString0.auth_error_invalid_email

public val Res.string.auth_error_network: StringResource
    get() = CommonMainString0.auth_error_network

public val Res.string.auth_error_otp_invalid: StringResource
    get() = CommonMainString0.auth_error_otp_invalid

public val Res.string.auth_error_otp_too_short: StringResource
    get() = CommonMainString0.auth_error_otp_too_short

/**
 * The extension name, the map key and the id suffix are the same word for every string, so
 * renaming one means changing all three together with the holder property.
 */
public val Res.string.auth_error_rate_limit: StringResource
    get() = CommonMainString0.auth_error_rate_limit

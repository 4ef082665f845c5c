/*
 * Holds the next thirty-eight string handles after String1, built the same way. A private object
 * keeps lazy StringResource properties, each bound to one byte range of strings.commonMain.cvr
 * with no qualifiers. A collect function copies every handle into a caller's map by its bare key,
 * and a public Res.string extension per key returns the cached handle. JvmName gives this file's
 * top-level members the JVM class String2_commonMainKt, so it does not clash with String1 in the
 * same package. The ranges continue where String1 stops, so together the two files cover one
 * unbroken run of the values file.
 */
@file:JvmName("String2_commonMainKt")
@file:OptIn(InternalResourceApi::class)

package garvozo.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * This object is separate from CommonMainString1, and both are private to their files. The collect
 * function and the accessors below are the only way other code reaches these handles. Each
 * property is initialised once on first read and then shared.
 */
private object CommonMainString2 {
    /**
     * The first range starts at 5044, right after the byte that follows String1's last range
     * (5042). It is 183 bytes, 5044 through 5226, the largest in this object. The next entry
     * starts at 5044 + 183 + 1 = 5228.
     */
    val close_confirm_recording_cloud_batch: StringResource by lazy { StringResource("string:close_confirm_recording_cloud_batch", "close_confirm_recording_cloud_batch", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 5044, 183))) }
    val close_confirm_recording_cloud_stream: StringResource by lazy { StringResource("string:close_confirm_recording_cloud_stream", "close_confirm_recording_cloud_stream", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 5228, 148))) }
    /**
     * The three close_confirm_recording variants sit side by side: 5228 + 148 + 1 = 5377. Each key
     * resolves only to its own range, so picking a variant means picking a key.
     */
    val close_confirm_recording_local: StringResource by lazy { StringResource("string:close_confirm_recording_local", "close_confirm_recording_local", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 5377, 165))) }
    val close_confirm_title: StringResource by lazy { StringResource("string:close_confirm_title", "close_confirm_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 5543, 47))) }
    /**
     * A short entry, 28 bytes from 5591 to 5618. The next starts at 5620, again one byte past the
     * end.
     */
    val common_apply: StringResource by lazy { StringResource("string:common_apply", "common_apply", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 5591, 28))) }
    val common_cancel: StringResource by lazy { StringResource("string:common_cancel", "common_cancel", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 5620, 29))) }
    val device_default: StringResource by lazy { StringResource("string:device_default", "device_default", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 5650, 42))) }
    val dialog_dont_show_again: StringResource by lazy { StringResource("string:dialog_dont_show_again", "dialog_dont_show_again", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 5693, 58))) }
    val dialog_edit_speaker_title: StringResource by lazy { StringResource("string:dialog_edit_speaker_title", "dialog_edit_speaker_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 5752, 53))) }
    val dialog_logout_confirm: StringResource by lazy { StringResource("string:dialog_logout_confirm", "dialog_logout_confirm", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 5806, 41))) }
    val dialog_logout_message: StringResource by lazy { StringResource("string:dialog_logout_message", "dialog_logout_message", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 5848, 157))) }
    val dialog_logout_title: StringResource by lazy { StringResource("string:dialog_logout_title", "dialog_logout_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6006, 39))) }
    /**
     * This is the shortest range in the object, 21 bytes from 6046 through 6066. The next entry
     * begins at 6046 + 21 + 1 = 6068.
     */
    val dialog_ok: StringResource by lazy { StringResource("string:dialog_ok", "dialog_ok", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6046, 21))) }
    val editor_action_bold: StringResource by lazy { StringResource("string:editor_action_bold", "editor_action_bold", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6068, 34))) }
    val editor_action_code: StringResource by lazy { StringResource("string:editor_action_code", "editor_action_code", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6103, 34))) }
    val editor_action_heading: StringResource by lazy { StringResource("string:editor_action_heading", "editor_action_heading", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6138, 41))) }
    val editor_action_italic: StringResource by lazy { StringResource("string:editor_action_italic", "editor_action_italic", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6180, 36))) }
    val editor_action_list: StringResource by lazy { StringResource("string:editor_action_list", "editor_action_list", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6217, 46))) }
    val editor_action_ordered_list: StringResource by lazy { StringResource("string:editor_action_ordered_list", "editor_action_ordered_list", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6264, 54))) }
    /**
     * Here the error entries begin, kept in alphabetical key order with offsets rising to match. A
     * new error key placed among them means shifting every later offset by its length plus one.
     */
    val error_auth_expired: StringResource by lazy { StringResource("string:error_auth_expired", "error_auth_expired", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6319, 90))) }
    val error_browser_open_failed: StringResource by lazy { StringResource("string:error_browser_open_failed", "error_browser_open_failed", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6410, 69))) }
    val error_capture_start: StringResource by lazy { StringResource("string:error_capture_start", "error_capture_start", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6480, 115))) }
    val error_documents_failed_generic: StringResource by lazy { StringResource("string:error_documents_failed_generic", "error_documents_failed_generic", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6596, 114))) }
    val error_documents_failed_quota: StringResource by lazy { StringResource("string:error_documents_failed_quota", "error_documents_failed_quota", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6711, 100))) }
    val error_generic: StringResource by lazy { StringResource("string:error_generic", "error_generic", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6812, 73))) }
    val error_keyword_too_long: StringResource by lazy { StringResource("string:error_keyword_too_long", "error_keyword_too_long", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6886, 90))) }
    val error_keywords_list_name_too_long: StringResource by lazy { StringResource("string:error_keywords_list_name_too_long", "error_keywords_list_name_too_long", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 6977, 101))) }
    /**
     * This entry covers 124 bytes, 7079 through 7202. The next entry starts at 7204, so the
     * one-byte spacing holds through the whole object.
     */
    val error_server_unavailable: StringResource by lazy { StringResource("string:error_server_unavailable", "error_server_unavailable", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7079, 124))) }
    val error_stream_info_unavailable: StringResource by lazy { StringResource("string:error_stream_info_unavailable", "error_stream_info_unavailable", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7204, 109))) }
    val error_websocket: StringResource by lazy { StringResource("string:error_websocket", "error_websocket", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7314, 95))) }
    val export_dialog_cancel: StringResource by lazy { StringResource("string:export_dialog_cancel", "export_dialog_cancel", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7410, 36))) }
    val export_dialog_confirm: StringResource by lazy { StringResource("string:export_dialog_confirm", "export_dialog_confirm", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7447, 37))) }
    val export_dialog_title: StringResource by lazy { StringResource("string:export_dialog_title", "export_dialog_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7485, 35))) }
    val guest_footer_cta_subtitle: StringResource by lazy { StringResource("string:guest_footer_cta_subtitle", "guest_footer_cta_subtitle", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7521, 89))) }
    val guest_footer_cta_title: StringResource by lazy { StringResource("string:guest_footer_cta_title", "guest_footer_cta_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7611, 58))) }
    /**
     * This key and history_date_filter_clear below use the same words in a different order, but
     * they are distinct keys with distinct ranges (7670 for 57 bytes, 7770 for 41). Lookup matches
     * the exact key, so neither ever resolves to the other.
     */
    val history_clear_date_filter: StringResource by lazy { StringResource("string:history_clear_date_filter", "history_clear_date_filter", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7670, 57))) }
    val history_date_filter_apply: StringResource by lazy { StringResource("string:history_date_filter_apply", "history_date_filter_apply", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7728, 41))) }
    /**
     * This is the last range in either file, ending at 7770 + 41 − 1 = 7810. No handle in these
     * two objects points past that byte.
     */
    val history_date_filter_clear: StringResource by lazy { StringResource("string:history_date_filter_clear", "history_date_filter_clear", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7770, 41))) }
}

/**
 * Puts each of the thirty-eight handles into the given map under its bare key. Reading each
 * property along the way runs every lazy initialiser in the object. Its keys do not overlap those
 * of the String1 collect function. If both fill the same map, it ends up with seventy-six entries
 * and no put replaces another, since MutableMap.put overwrites only on a repeated key.
 */
internal fun _collectCommonMainString2Resources(map: MutableMap<String, StringResource>) {
    // The literal key must equal the handle's second constructor argument. Otherwise a lookup by
    // name hands back this handle for the wrong key.
    map.put("close_confirm_recording_cloud_batch", CommonMainString2.close_confirm_recording_cloud_batch)
    map.put("close_confirm_recording_cloud_stream", CommonMainString2.close_confirm_recording_cloud_stream)
    map.put("close_confirm_recording_local", CommonMainString2.close_confirm_recording_local)
    map.put("close_confirm_title", CommonMainString2.close_confirm_title)
    map.put("common_apply", CommonMainString2.common_apply)
    map.put("common_cancel", CommonMainString2.common_cancel)
    map.put("device_default", CommonMainString2.device_default)
    map.put("dialog_dont_show_again", CommonMainString2.dialog_dont_show_again)
    map.put("dialog_edit_speaker_title", CommonMainString2.dialog_edit_speaker_title)
    map.put("dialog_logout_confirm", CommonMainString2.dialog_logout_confirm)
    map.put("dialog_logout_message", CommonMainString2.dialog_logout_message)
    map.put("dialog_logout_title", CommonMainString2.dialog_logout_title)
    map.put("dialog_ok", CommonMainString2.dialog_ok)
    map.put("editor_action_bold", CommonMainString2.editor_action_bold)
    map.put("editor_action_code", CommonMainString2.editor_action_code)
    map.put("editor_action_heading", CommonMainString2.editor_action_heading)
    map.put("editor_action_italic", CommonMainString2.editor_action_italic)
    map.put("editor_action_list", CommonMainString2.editor_action_list)
    map.put("editor_action_ordered_list", CommonMainString2.editor_action_ordered_list)
    map.put("error_auth_expired", CommonMainString2.error_auth_expired)
    map.put("error_browser_open_failed", CommonMainString2.error_browser_open_failed)
    map.put("error_capture_start", CommonMainString2.error_capture_start)
    map.put("error_documents_failed_generic", CommonMainString2.error_documents_failed_generic)
    map.put("error_documents_failed_quota", CommonMainString2.error_documents_failed_quota)
    map.put("error_generic", CommonMainString2.error_generic)
    map.put("error_keyword_too_long", CommonMainString2.error_keyword_too_long)
    map.put("error_keywords_list_name_too_long", CommonMainString2.error_keywords_list_name_too_long)
    map.put("error_server_unavailable", CommonMainString2.error_server_unavailable)
    map.put("error_stream_info_unavailable", CommonMainString2.error_stream_info_unavailable)
    map.put("error_websocket", CommonMainString2.error_websocket)
    map.put("export_dialog_cancel", CommonMainString2.export_dialog_cancel)
    map.put("export_dialog_confirm", CommonMainString2.export_dialog_confirm)
    map.put("export_dialog_title", CommonMainString2.export_dialog_title)
    map.put("guest_footer_cta_subtitle", CommonMainString2.guest_footer_cta_subtitle)
    map.put("guest_footer_cta_title", CommonMainString2.guest_footer_cta_title)
    // The three history date-filter keys are stored separately. A caller that builds the key
    // string itself must spell the word order exactly, or the map lookup finds nothing.
    map.put("history_clear_date_filter", CommonMainString2.history_clear_date_filter)
    map.put("history_date_filter_apply", CommonMainString2.history_date_filter_apply)
    // This is the last put. The function adds and never removes, so entries already in the map
    // from other collect functions remain.
    map.put("history_date_filter_clear", CommonMainString2.history_date_filter_clear)
}

/**
 * This accessor adds a typed property on Res.string while the object stays private. Each read
 * returns the one cached lazy instance rather than building a new StringResource.
 */
public val Res.string.close_confirm_recording_cloud_batch: StringResource
    get() = CommonMainString2.close_confirm_recording_cloud_batch

public val Res.string.close_confirm_recording_cloud_stream: StringResource
    get() = CommonMainString2.close_confirm_recording_cloud_stream

public val Res.string.close_confirm_recording_local: StringResource
    get() = CommonMainString2.close_confirm_recording_local

public val Res.string.close_confirm_title: StringResource
    get() = CommonMainString2.close_confirm_title

public val Res.string.common_apply: StringResource
    get() = CommonMainString2.common_apply

public val Res.string.common_cancel: StringResource
    get() = CommonMainString2.common_cancel

public val Res.string.device_default: StringResource
    get() = CommonMainString2.device_default

public val Res.string.dialog_dont_show_again: StringResource
    get() = CommonMainString2.dialog_dont_show_again

public val Res.string.dialog_edit_speaker_title: StringResource
    get() = CommonMainString2.dialog_edit_speaker_title

public val Res.string.dialog_logout_confirm: StringResource
    get() = CommonMainString2.dialog_logout_confirm

public val Res.string.dialog_logout_message: StringResource
    get() = CommonMainString2.dialog_logout_message

public val Res.string.dialog_logout_title: StringResource
    get() = CommonMainString2.dialog_logout_title

public val Res.string.dialog_ok: StringResource
    get() = CommonMainString2.dialog_ok

public val Res.string.editor_action_bold: StringResource
    get() = CommonMainString2.editor_action_bold

public val Res.string.editor_action_code: StringResource
    get() = CommonMainString2.editor_action_code

public val Res.string.editor_action_heading: StringResource
    get() = CommonMainString2.editor_action_heading

public val Res.string.editor_action_italic: StringResource
    get() = CommonMainString2.editor_action_italic

public val Res.string.editor_action_list: StringResource
    get() = CommonMainString2.editor_action_list

public val Res.string.editor_action_ordered_list: StringResource
    get() = CommonMainString2.editor_action_ordered_list

public val Res.string.error_auth_expired: StringResource
    get() = CommonMainString2.error_auth_expired

public val Res.string.error_browser_open_failed: StringResource
    get() = CommonMainString2.error_browser_open_failed

public val Res.string.error_capture_start: StringResource
    get() = CommonMainString2.error_capture_start

public val Res.string.error_documents_failed_generic: StringResource
    get() = CommonMainString2.error_documents_failed_generic

public val Res.string.error_documents_failed_quota: StringResource
    get() = CommonMainString2.error_documents_failed_quota

public val Res.string.error_generic: StringResource
    get() = CommonMainString2.error_generic

public val Res.string.error_keyword_too_long: StringResource
    get() = CommonMainString2.error_keyword_too_long

public val Res.string.error_keywords_list_name_too_long: StringResource
    get() = CommonMainString2.error_keywords_list_name_too_long

public val Res.string.error_server_unavailable: StringResource
    get() = CommonMainString2.error_server_unavailable

public val Res.string.error_stream_info_unavailable: StringResource
    get() = CommonMainString2.error_stream_info_unavailable

public val Res.string.error_websocket: StringResource
    get() = CommonMainString2.error_websocket

public val Res.string.export_dialog_cancel: StringResource
    get() = CommonMainString2.export_dialog_cancel

public val Res.string.export_dialog_confirm: StringResource
    get() = CommonMainString2.export_dialog_confirm

public val Res.string.export_dialog_title: StringResource
    get() = CommonMainString2.export_dialog_title

public val Res.string.guest_footer_cta_subtitle: StringResource
    get() = CommonMainString2.guest_footer_cta_subtitle

public val Res.string.guest_footer_cta_title: StringResource
    get() = CommonMainString2.guest_footer_cta_title

public val Res.string.history_clear_date_filter: StringResource
    get() = CommonMainString2.history_clear_date_filter

public val Res.string.history_date_filter_apply: StringResource
    get() = CommonMainString2.history_date_filter_apply

/**
 * Each of the thirty-eight handles in this object has exactly one accessor and one put. Nothing
 * enforces that, so an entry added to the object alone would be unreachable from outside this
 * file.
 */
public val Res.string.history_date_filter_clear: StringResource
    get() = CommonMainString2.history_date_filter_clear

/*
 * Lists where a second set of string values lies in the same compiled strings file, each behind a
 * lazily built StringResource handle. Each property of the private object CommonMainString7 pairs
 * a "string:<key>" id and the key with a single ResourceItem holding the file path, a byte offset
 * and a size. The Res.string extension getters return one cached handle each.
 * _collectCommonMainString7Resources copies all 39 into a caller's map, keyed by name. The ranges
 * continue from CommonMainString6, and one of them fills a gap left there.
 */
@file:JvmName("String7_commonMainKt")
@file:OptIn(InternalResourceApi::class)

package garvozo.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * This object is private and created once, on first access to any member. Its handles are
 * reachable only through the getters and the collector below, and they stay cached for as long as
 * the object lives.
 */
private object CommonMainString7 {
    /**
     * Offset 19035 with size 180 ends at 19215. That fills the space between CommonMainString6's
     * settings_encryption_check, which ends at 19034, and settings_encryption_migrate, which
     * starts at 19216. File order is therefore not the same as property order across these two
     * objects.
     */
    val settings_encryption_file: StringResource by lazy { StringResource("string:settings_encryption_file", "settings_encryption_file", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 19035, 180))) }
    /**
     * The range starts at 19554, one past the end of CommonMainString6's settings_encryption_moved
     * at 19553. It runs 19554 + 65 = 19619, and the next entry starts at 19620.
     */
    val settings_encryption_title: StringResource by lazy { StringResource("string:settings_encryption_title", "settings_encryption_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 19554, 65))) }
    /**
     * Range 19620 + 71 = 19691, with the next entry at 19692. lazy runs this initializer at most
     * once, even under concurrent first reads.
     */
    val settings_final_summary_language: StringResource by lazy { StringResource("string:settings_final_summary_language", "settings_final_summary_language", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 19620, 71))) }
    val settings_languages_offline: StringResource by lazy { StringResource("string:settings_languages_offline", "settings_languages_offline", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 19692, 110))) }
    val settings_model_swap_blocked: StringResource by lazy { StringResource("string:settings_model_swap_blocked", "settings_model_swap_blocked", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 19803, 131))) }
    /**
     * At 186 bytes this is tied for the largest range in this object: 19935 + 186 = 20121. The
     * privacy link entry starts at 20122.
     */
    val settings_telemetry_description: StringResource by lazy { StringResource("string:settings_telemetry_description", "settings_telemetry_description", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 19935, 186))) }
    val settings_telemetry_privacy_link: StringResource by lazy { StringResource("string:settings_telemetry_privacy_link", "settings_telemetry_privacy_link", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 20122, 59))) }
    val settings_telemetry_toggle: StringResource by lazy { StringResource("string:settings_telemetry_toggle", "settings_telemetry_toggle", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 20182, 69))) }
    /**
     * The smallest range here is 34 bytes, giving 20252 + 34 = 20286.
     * silent_recording_notif_message starts at 20287.
     */
    val settings_title: StringResource by lazy { StringResource("string:settings_title", "settings_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 20252, 34))) }
    /**
     * The qualifier set is empty again, so this key has a single unqualified item. Range: 20287 +
     * 166 = 20453, with the title at 20454.
     */
    val silent_recording_notif_message: StringResource by lazy { StringResource("string:silent_recording_notif_message", "silent_recording_notif_message", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 20287, 166))) }
    val silent_recording_notif_title: StringResource by lazy { StringResource("string:silent_recording_notif_title", "silent_recording_notif_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 20454, 60))) }
    val snackbar_insufficient_ai_credits: StringResource by lazy { StringResource("string:snackbar_insufficient_ai_credits", "snackbar_insufficient_ai_credits", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 20515, 88))) }
    /**
     * Range 20604 + 171 = 20775, and snackbar_live_question_failed starts at 20776.
     */
    val snackbar_insufficient_cloud_credits: StringResource by lazy { StringResource("string:snackbar_insufficient_cloud_credits", "snackbar_insufficient_cloud_credits", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 20604, 171))) }
    val snackbar_live_question_failed: StringResource by lazy { StringResource("string:snackbar_live_question_failed", "snackbar_live_question_failed", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 20776, 101))) }
    val snackbar_local_summary_no_credits: StringResource by lazy { StringResource("string:snackbar_local_summary_no_credits", "snackbar_local_summary_no_credits", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 20878, 165))) }
    /**
     * Range 21044 + 160 = 21204, with snackbar_no_keyword_lists at 21205. The id repeats the key
     * after the "string:" prefix, so both must stay in step.
     */
    val snackbar_max_concurrent_sessions: StringResource by lazy { StringResource("string:snackbar_max_concurrent_sessions", "snackbar_max_concurrent_sessions", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 21044, 160))) }
    val snackbar_no_keyword_lists: StringResource by lazy { StringResource("string:snackbar_no_keyword_lists", "snackbar_no_keyword_lists", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 21205, 129))) }
    val snackbar_partial_failed: StringResource by lazy { StringResource("string:snackbar_partial_failed", "snackbar_partial_failed", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 21335, 103))) }
    val snackbar_partial_no_new_content: StringResource by lazy { StringResource("string:snackbar_partial_no_new_content", "snackbar_partial_no_new_content", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 21439, 79))) }
    val snackbar_quota_exceeded: StringResource by lazy { StringResource("string:snackbar_quota_exceeded", "snackbar_quota_exceeded", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 21519, 95))) }
    /**
     * Range 21615 + 44 = 21659, and sys_test_btn_retry starts at 21660.
     */
    val speaker_default_name: StringResource by lazy { StringResource("string:speaker_default_name", "speaker_default_name", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 21615, 44))) }
    /**
     * This is the shortest of the three sys_test_btn ranges: 21660 + 38 = 21698.
     * sys_test_btn_start follows at 21699.
     */
    val sys_test_btn_retry: StringResource by lazy { StringResource("string:sys_test_btn_retry", "sys_test_btn_retry", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 21660, 38))) }
    val sys_test_btn_start: StringResource by lazy { StringResource("string:sys_test_btn_start", "sys_test_btn_start", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 21699, 42))) }
    val sys_test_btn_yes: StringResource by lazy { StringResource("string:sys_test_btn_yes", "sys_test_btn_yes", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 21742, 44))) }
    /**
     * This is the other 186-byte range: 21787 + 186 = 21973. The title follows at 21974.
     */
    val system_audio_gap_notif_message: StringResource by lazy { StringResource("string:system_audio_gap_notif_message", "system_audio_gap_notif_message", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 21787, 186))) }
    val system_audio_gap_notif_title: StringResource by lazy { StringResource("string:system_audio_gap_notif_title", "system_audio_gap_notif_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 21974, 56))) }
    /**
     * This range ends at 22031 + 58 = 22089, but the next property starts at 23268. The run of
     * adjacent ranges in this object breaks here, and nothing in this object covers the bytes in
     * between.
     */
    val system_language_option: StringResource by lazy { StringResource("string:system_language_option", "system_language_option", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 22031, 58))) }
    /**
     * The tour_detail run starts here at 23268. From this point each range again ends one before
     * the next begins: 23268 + 165 = 23433, with the title at 23434.
     */
    val tour_detail_ai_tools_body: StringResource by lazy { StringResource("string:tour_detail_ai_tools_body", "tour_detail_ai_tools_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 23268, 165))) }
    val tour_detail_ai_tools_title: StringResource by lazy { StringResource("string:tour_detail_ai_tools_title", "tour_detail_ai_tools_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 23434, 46))) }
    val tour_detail_chat_body: StringResource by lazy { StringResource("string:tour_detail_chat_body", "tour_detail_chat_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 23481, 125))) }
    /**
     * Range 23607 + 38 = 23645, and tour_detail_export_body starts at 23646.
     */
    val tour_detail_chat_title: StringResource by lazy { StringResource("string:tour_detail_chat_title", "tour_detail_chat_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 23607, 38))) }
    val tour_detail_export_body: StringResource by lazy { StringResource("string:tour_detail_export_body", "tour_detail_export_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 23646, 115))) }
    val tour_detail_export_title: StringResource by lazy { StringResource("string:tour_detail_export_title", "tour_detail_export_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 23762, 40))) }
    /**
     * Range 23803 + 121 = 23924, with the live title at 23925.
     */
    val tour_detail_live_body: StringResource by lazy { StringResource("string:tour_detail_live_body", "tour_detail_live_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 23803, 121))) }
    val tour_detail_live_title: StringResource by lazy { StringResource("string:tour_detail_live_title", "tour_detail_live_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 23925, 46))) }
    val tour_detail_summary_body: StringResource by lazy { StringResource("string:tour_detail_summary_body", "tour_detail_summary_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 23972, 116))) }
    val tour_detail_summary_title: StringResource by lazy { StringResource("string:tour_detail_summary_title", "tour_detail_summary_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 24089, 45))) }
    val tour_detail_transcript_body: StringResource by lazy { StringResource("string:tour_detail_transcript_body", "tour_detail_transcript_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 24135, 111))) }
    /**
     * The last range here is 24247 + 52 = 24299. It is the highest end offset in this object.
     */
    val tour_detail_transcript_title: StringResource by lazy { StringResource("string:tour_detail_transcript_title", "tour_detail_transcript_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 24247, 52))) }
}

/**
 * Writes all 39 properties of CommonMainString7 into the caller's map and forces each lazy
 * initializer along the way. Because put overwrites, calling this again, or after another
 * collector has added the same keys, leaves one entry per key, holding these instances.
 */
internal fun _collectCommonMainString7Resources(map: MutableMap<String, StringResource>) {
    // The key text matches the property name and the handle's own key. A lookup by
    // "settings_encryption_file" therefore yields the same instance as the typed getter.
    map.put("settings_encryption_file", CommonMainString7.settings_encryption_file)
    map.put("settings_encryption_title", CommonMainString7.settings_encryption_title)
    map.put("settings_final_summary_language", CommonMainString7.settings_final_summary_language)
    map.put("settings_languages_offline", CommonMainString7.settings_languages_offline)
    map.put("settings_model_swap_blocked", CommonMainString7.settings_model_swap_blocked)
    map.put("settings_telemetry_description", CommonMainString7.settings_telemetry_description)
    map.put("settings_telemetry_privacy_link", CommonMainString7.settings_telemetry_privacy_link)
    map.put("settings_telemetry_toggle", CommonMainString7.settings_telemetry_toggle)
    map.put("settings_title", CommonMainString7.settings_title)
    map.put("silent_recording_notif_message", CommonMainString7.silent_recording_notif_message)
    map.put("silent_recording_notif_title", CommonMainString7.silent_recording_notif_title)
    // Each of these puts writes a distinct key, so their order has no effect on the final map
    // contents.
    map.put("snackbar_insufficient_ai_credits", CommonMainString7.snackbar_insufficient_ai_credits)
    map.put("snackbar_insufficient_cloud_credits", CommonMainString7.snackbar_insufficient_cloud_credits)
    map.put("snackbar_live_question_failed", CommonMainString7.snackbar_live_question_failed)
    map.put("snackbar_local_summary_no_credits", CommonMainString7.snackbar_local_summary_no_credits)
    map.put("snackbar_max_concurrent_sessions", CommonMainString7.snackbar_max_concurrent_sessions)
    map.put("snackbar_no_keyword_lists", CommonMainString7.snackbar_no_keyword_lists)
    map.put("snackbar_partial_failed", CommonMainString7.snackbar_partial_failed)
    map.put("snackbar_partial_no_new_content", CommonMainString7.snackbar_partial_no_new_content)
    map.put("snackbar_quota_exceeded", CommonMainString7.snackbar_quota_exceeded)
    map.put("speaker_default_name", CommonMainString7.speaker_default_name)
    map.put("sys_test_btn_retry", CommonMainString7.sys_test_btn_retry)
    map.put("sys_test_btn_start", CommonMainString7.sys_test_btn_start)
    map.put("sys_test_btn_yes", CommonMainString7.sys_test_btn_yes)
    map.put("system_audio_gap_notif_message", CommonMainString7.system_audio_gap_notif_message)
    map.put("system_audio_gap_notif_title", CommonMainString7.system_audio_gap_notif_title)
    // This put is for the entry whose range ends at 22089. The next put is for the entry starting
    // at 23268.
    map.put("system_language_option", CommonMainString7.system_language_option)
    map.put("tour_detail_ai_tools_body", CommonMainString7.tour_detail_ai_tools_body)
    map.put("tour_detail_ai_tools_title", CommonMainString7.tour_detail_ai_tools_title)
    map.put("tour_detail_chat_body", CommonMainString7.tour_detail_chat_body)
    map.put("tour_detail_chat_title", CommonMainString7.tour_detail_chat_title)
    map.put("tour_detail_export_body", CommonMainString7.tour_detail_export_body)
    map.put("tour_detail_export_title", CommonMainString7.tour_detail_export_title)
    map.put("tour_detail_live_body", CommonMainString7.tour_detail_live_body)
    map.put("tour_detail_live_title", CommonMainString7.tour_detail_live_title)
    map.put("tour_detail_summary_body", CommonMainString7.tour_detail_summary_body)
    map.put("tour_detail_summary_title", CommonMainString7.tour_detail_summary_title)
    map.put("tour_detail_transcript_body", CommonMainString7.tour_detail_transcript_body)
    // This is the final put, for the 39th entry. The function adds nothing else and returns Unit.
    map.put("tour_detail_transcript_title", CommonMainString7.tour_detail_transcript_title)
}

/**
 * This getter delegates to the lazy property. The first read builds the handle for the range
 * starting at 19035, and later reads return that same object. As a public top-level extension, it
 * compiles against Res.string wherever that is visible.
 */
public val Res.string.settings_encryption_file: StringResource
    get() = CommonMainString7.settings_encryption_file

public val Res.string.settings_encryption_title: StringResource
    get() = CommonMainString7.settings_encryption_title

public val Res.string.settings_final_summary_language: StringResource
    get() = CommonMainString7.settings_final_summary_language

public val Res.string.settings_languages_offline: StringResource
    get() = CommonMainString7.settings_languages_offline

public val Res.string.settings_model_swap_blocked: StringResource
    get() = CommonMainString7.settings_model_swap_blocked

public val Res.string.settings_telemetry_description: StringResource
    get() = CommonMainString7.settings_telemetry_description

public val Res.string.settings_telemetry_privacy_link: StringResource
    get() = CommonMainString7.settings_telemetry_privacy_link

public val Res.string.settings_telemetry_toggle: StringResource
    get() = CommonMainString7.settings_telemetry_toggle

/**
 * This returns the handle for the 34-byte range at 20252. As with every getter here, there is no
 * string lookup, so a missing key is impossible at run time.
 */
public val Res.string.settings_title: StringResource
    get() = CommonMainString7.settings_title

public val Res.string.silent_recording_notif_message: StringResource
    get() = CommonMainString7.silent_recording_notif_message

public val Res.string.silent_recording_notif_title: StringResource
    get() = CommonMainString7.silent_recording_notif_title

public val Res.string.snackbar_insufficient_ai_credits: StringResource
    get() = CommonMainString7.snackbar_insufficient_ai_credits

public val Res.string.snackbar_insufficient_cloud_credits: StringResource
    get() = CommonMainString7.snackbar_insufficient_cloud_credits

public val Res.string.snackbar_live_question_failed: StringResource
    get() = CommonMainString7.snackbar_live_question_failed

public val Res.string.snackbar_local_summary_no_credits: StringResource
    get() = CommonMainString7.snackbar_local_summary_no_credits

public val Res.string.snackbar_max_concurrent_sessions: StringResource
    get() = CommonMainString7.snackbar_max_concurrent_sessions

public val Res.string.snackbar_no_keyword_lists: StringResource
    get() = CommonMainString7.snackbar_no_keyword_lists

public val Res.string.snackbar_partial_failed: StringResource
    get() = CommonMainString7.snackbar_partial_failed

public val Res.string.snackbar_partial_no_new_content: StringResource
    get() = CommonMainString7.snackbar_partial_no_new_content

public val Res.string.snackbar_quota_exceeded: StringResource
    get() = CommonMainString7.snackbar_quota_exceeded

/**
 * Reading this getter builds only speaker_default_name. The other properties stay unconstructed
 * until they are read or the collector runs.
 */
public val Res.string.speaker_default_name: StringResource
    get() = CommonMainString7.speaker_default_name

public val Res.string.sys_test_btn_retry: StringResource
    get() = CommonMainString7.sys_test_btn_retry

public val Res.string.sys_test_btn_start: StringResource
    get() = CommonMainString7.sys_test_btn_start

public val Res.string.sys_test_btn_yes: StringResource
    get() = CommonMainString7.sys_test_btn_yes

public val Res.string.system_audio_gap_notif_message: StringResource
    get() = CommonMainString7.system_audio_gap_notif_message

public val Res.string.system_audio_gap_notif_title: StringResource
    get() = CommonMainString7.system_audio_gap_notif_title

/**
 * This returns the handle whose range ends at 22089, the last one before the break in offsets.
 */
public val Res.string.system_language_option: StringResource
    get() = CommonMainString7.system_language_option

/**
 * This returns the handle at 23268, the first one after the break.
 */
public val Res.string.tour_detail_ai_tools_body: StringResource
    get() = CommonMainString7.tour_detail_ai_tools_body

public val Res.string.tour_detail_ai_tools_title: StringResource
    get() = CommonMainString7.tour_detail_ai_tools_title

public val Res.string.tour_detail_chat_body: StringResource
    get() = CommonMainString7.tour_detail_chat_body

public val Res.string.tour_detail_chat_title: StringResource
    get() = CommonMainString7.tour_detail_chat_title

public val Res.string.tour_detail_export_body: StringResource
    get() = CommonMainString7.tour_detail_export_body

public val Res.string.tour_detail_export_title: StringResource
    get() = CommonMainString7.tour_detail_export_title

public val Res.string.tour_detail_live_body: StringResource
    get() = CommonMainString7.tour_detail_live_body

public val Res.string.tour_detail_live_title: StringResource
    get() = CommonMainString7.tour_detail_live_title

public val Res.string.tour_detail_summary_body: StringResource
    get() = CommonMainString7.tour_detail_summary_body

public val Res.string.tour_detail_summary_title: StringResource
    get() = CommonMainString7.tour_detail_summary_title

public val Res.string.tour_detail_transcript_body: StringResource
    get() = CommonMainString7.tour_detail_transcript_body

/**
 * This is the last accessor and returns the handle for 24247 + 52.
 */
public val Res.string.tour_detail_transcript_title: StringResource
    get() = CommonMainString7.tour_detail_transcript_title

/*
 * Maps 37 string keys to lazily built Compose Multiplatform `StringResource` handles, each
 * pointing at a byte range of one shared `strings.commonMain.cvr` file. A private object holds the
 * handles. Public extension properties on `Res.string` read them one by one, and
 * `_collectCommonMainString3Resources` copies them all into a caller's map for lookup by key. The
 * entries run in alphabetical key order, and their byte offsets rise in the same order. The object
 * holds the only state, so the extensions and the collector return the same instances, and callers
 * need no set-up call before using either.
 */
@file:JvmName("String3_commonMainKt")
@file:OptIn(InternalResourceApi::class)

package garvozo.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Being private, the object can only be reached through the extension properties and the collector
 * below. Kotlin creates the object on its first access, and the default `lazy` builds each
 * `StringResource` on first read, synchronized, so concurrent first reads still get a single
 * instance.
 */
private object CommonMainString3 {
    /**
     * The first argument is the resource id ("string:" plus the key) and the second is the key
     * used for lookups. The `ResourceItem` gives the variant's file path, byte offset and byte
     * size. Here the bytes run from 7812 for 43 bytes, so 7812 to 7854.
     */
    val history_date_filter_end: StringResource by lazy { StringResource("string:history_date_filter_end", "history_date_filter_end", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7812, 43))) }
    /**
     * This entry starts at 7856, one byte past the previous end of 7854, and every following
     * offset keeps that same gap. Changing the length of an earlier string in the `.cvr` file
     * shifts every later offset here, so offsets and sizes must match the file exactly.
     */
    val history_date_filter_start: StringResource by lazy { StringResource("string:history_date_filter_start", "history_date_filter_start", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7856, 49))) }
    /**
     * Each entry carries a single `ResourceItem` whose qualifier set is empty. The library
     * therefore has no other variant of this key to choose between.
     */
    val history_date_filter_title: StringResource by lazy { StringResource("string:history_date_filter_title", "history_date_filter_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7906, 53))) }
    val history_delete_success: StringResource by lazy { StringResource("string:history_delete_success", "history_delete_success", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 7960, 54))) }
    /**
     * Sizes are byte counts of each entry as stored, not character counts of the text. This entry
     * spans 115 bytes, from 8015 to 8129, and the next begins at 8131.
     */
    val history_generate_summary_queued: StringResource by lazy { StringResource("string:history_generate_summary_queued", "history_generate_summary_queued", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8015, 115))) }
    val history_retry_started: StringResource by lazy { StringResource("string:history_retry_started", "history_retry_started", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8131, 45))) }
    val history_send_nothing: StringResource by lazy { StringResource("string:history_send_nothing", "history_send_nothing", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8177, 80))) }
    val history_send_queued_retry: StringResource by lazy { StringResource("string:history_send_queued_retry", "history_send_queued_retry", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8258, 129))) }
    val history_send_success: StringResource by lazy { StringResource("string:history_send_success", "history_send_success", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8388, 68))) }
    /**
     * Tracing the chain: 8388 plus 68 ends at 8455, and this entry starts one byte later at 8457.
     */
    val history_status_completed: StringResource by lazy { StringResource("string:history_status_completed", "history_status_completed", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8457, 44))) }
    val history_status_diarizing_local: StringResource by lazy { StringResource("string:history_status_diarizing_local", "history_status_diarizing_local", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8502, 66))) }
    val history_status_error: StringResource by lazy { StringResource("string:history_status_error", "history_status_error", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8569, 36))) }
    val history_status_generating_summary: StringResource by lazy { StringResource("string:history_status_generating_summary", "history_status_generating_summary", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8606, 65))) }
    val history_status_open: StringResource by lazy { StringResource("string:history_status_open", "history_status_open", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8672, 35))) }
    val history_status_processing: StringResource by lazy { StringResource("string:history_status_processing", "history_status_processing", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8708, 49))) }
    val history_status_queued: StringResource by lazy { StringResource("string:history_status_queued", "history_status_queued", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8758, 37))) }
    val history_status_recording: StringResource by lazy { StringResource("string:history_status_recording", "history_status_recording", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8796, 44))) }
    val history_status_retryable_error: StringResource by lazy { StringResource("string:history_status_retryable_error", "history_status_retryable_error", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8841, 62))) }
    val history_status_retrying: StringResource by lazy { StringResource("string:history_status_retrying", "history_status_retrying", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8904, 43))) }
    val history_status_summary_failed: StringResource by lazy { StringResource("string:history_status_summary_failed", "history_status_summary_failed", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 8948, 57))) }
    val history_status_transcribing_cloud: StringResource by lazy { StringResource("string:history_status_transcribing_cloud", "history_status_transcribing_cloud", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 9006, 77))) }
    val history_status_transcribing_local: StringResource by lazy { StringResource("string:history_status_transcribing_local", "history_status_transcribing_local", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 9084, 77))) }
    val history_status_uploading_audio: StringResource by lazy { StringResource("string:history_status_uploading_audio", "history_status_uploading_audio", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 9162, 58))) }
    val history_status_uploading_transcript: StringResource by lazy { StringResource("string:history_status_uploading_transcript", "history_status_uploading_transcript", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 9221, 71))) }
    /**
     * The keys move from the history group to the keyvault group here without a break in the byte
     * layout. 9221 plus 71 ends at 9291, so this entry starts at 9293.
     */
    val keyvault_lost_action: StringResource by lazy { StringResource("string:keyvault_lost_action", "keyvault_lost_action", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 9293, 44))) }
    val keyvault_retry_failed: StringResource by lazy { StringResource("string:keyvault_retry_failed", "keyvault_retry_failed", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 9338, 101))) }
    val keywords_add_hint_accents: StringResource by lazy { StringResource("string:keywords_add_hint_accents", "keywords_add_hint_accents", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 9440, 117))) }
    val keywords_add_keyword_hint: StringResource by lazy { StringResource("string:keywords_add_keyword_hint", "keywords_add_keyword_hint", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 9558, 53))) }
    val keywords_cloud_only_notice: StringResource by lazy { StringResource("string:keywords_cloud_only_notice", "keywords_cloud_only_notice", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 9612, 106))) }
    /**
     * The lookup key ends in "_fmt", but the entry is built the same way as every other one here.
     * How its text is filled in is decided by whatever reads it, not by this declaration.
     */
    val keywords_count_fmt: StringResource by lazy { StringResource("string:keywords_count_fmt", "keywords_count_fmt", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 9719, 42))) }
    val keywords_delete_confirm_message: StringResource by lazy { StringResource("string:keywords_delete_confirm_message", "keywords_delete_confirm_message", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 9762, 131))) }
    val keywords_delete_confirm_title: StringResource by lazy { StringResource("string:keywords_delete_confirm_title", "keywords_delete_confirm_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 9894, 65))) }
    val keywords_empty_state: StringResource by lazy { StringResource("string:keywords_empty_state", "keywords_empty_state", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 9960, 56))) }
    val keywords_manage_title: StringResource by lazy { StringResource("string:keywords_manage_title", "keywords_manage_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10017, 49))) }
    val keywords_new_list_name_hint: StringResource by lazy { StringResource("string:keywords_new_list_name_hint", "keywords_new_list_name_hint", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10067, 55))) }
    val keywords_select_list_label: StringResource by lazy { StringResource("string:keywords_select_list_label", "keywords_select_list_label", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10123, 78))) }
    /**
     * Last entry of this object. It ends at byte 10228 (10202 plus 27 minus 1), so the entries
     * here cover bytes 7812 through 10228 of the file.
     */
    val label_email: StringResource by lazy { StringResource("string:label_email", "label_email", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10202, 27))) }
}

/**
 * Puts every entry of this object into `map` under its key, the same string as the second
 * `StringResource` argument. Each `map.put` reads a lazy property, so one call builds all 37
 * instances. A key already in `map` is replaced by this file's value rather than kept. The map is
 * supplied by the caller, and this function keeps no reference to it.
 */
internal fun _collectCommonMainString3Resources(map: MutableMap<String, StringResource>) {
    // This first read of the object also triggers its creation if no extension property has
    // touched it yet.
    map.put("history_date_filter_end", CommonMainString3.history_date_filter_end)
    map.put("history_date_filter_start", CommonMainString3.history_date_filter_start)
    map.put("history_date_filter_title", CommonMainString3.history_date_filter_title)
    map.put("history_delete_success", CommonMainString3.history_delete_success)
    map.put("history_generate_summary_queued", CommonMainString3.history_generate_summary_queued)
    map.put("history_retry_started", CommonMainString3.history_retry_started)
    map.put("history_send_nothing", CommonMainString3.history_send_nothing)
    map.put("history_send_queued_retry", CommonMainString3.history_send_queued_retry)
    map.put("history_send_success", CommonMainString3.history_send_success)
    map.put("history_status_completed", CommonMainString3.history_status_completed)
    map.put("history_status_diarizing_local", CommonMainString3.history_status_diarizing_local)
    map.put("history_status_error", CommonMainString3.history_status_error)
    map.put("history_status_generating_summary", CommonMainString3.history_status_generating_summary)
    map.put("history_status_open", CommonMainString3.history_status_open)
    map.put("history_status_processing", CommonMainString3.history_status_processing)
    map.put("history_status_queued", CommonMainString3.history_status_queued)
    map.put("history_status_recording", CommonMainString3.history_status_recording)
    map.put("history_status_retryable_error", CommonMainString3.history_status_retryable_error)
    map.put("history_status_retrying", CommonMainString3.history_status_retrying)
    map.put("history_status_summary_failed", CommonMainString3.history_status_summary_failed)
    map.put("history_status_transcribing_cloud", CommonMainString3.history_status_transcribing_cloud)
    map.put("history_status_transcribing_local", CommonMainString3.history_status_transcribing_local)
    map.put("history_status_uploading_audio", CommonMainString3.history_status_uploading_audio)
    map.put("history_status_uploading_transcript", CommonMainString3.history_status_uploading_transcript)
    // The string keys written here must stay identical to the keys inside the matching
    // `StringResource` calls. A typo would make the map key differ from the resource's own key
    // without any compile error.
    map.put("keyvault_lost_action", CommonMainString3.keyvault_lost_action)
    map.put("keyvault_retry_failed", CommonMainString3.keyvault_retry_failed)
    map.put("keywords_add_hint_accents", CommonMainString3.keywords_add_hint_accents)
    map.put("keywords_add_keyword_hint", CommonMainString3.keywords_add_keyword_hint)
    map.put("keywords_cloud_only_notice", CommonMainString3.keywords_cloud_only_notice)
    map.put("keywords_count_fmt", CommonMainString3.keywords_count_fmt)
    map.put("keywords_delete_confirm_message", CommonMainString3.keywords_delete_confirm_message)
    map.put("keywords_delete_confirm_title", CommonMainString3.keywords_delete_confirm_title)
    map.put("keywords_empty_state", CommonMainString3.keywords_empty_state)
    map.put("keywords_manage_title", CommonMainString3.keywords_manage_title)
    map.put("keywords_new_list_name_hint", CommonMainString3.keywords_new_list_name_hint)
    map.put("keywords_select_list_label", CommonMainString3.keywords_select_list_label)
    // Nothing is returned; the result is only the mutation of `map`. Calling the function twice
    // leaves the map unchanged, because the same instances are stored under the same keys.
    map.put("label_email", CommonMainString3.label_email)
}

/**
 * Each extension property only forwards to the lazy value in the private object. Reading it gives
 * the same instance the collector stores in the map, so identity comparisons between the two
 * routes hold.
 */
public val Res.string.history_date_filter_end: StringResource
    get() = CommonMainString3.history_date_filter_end

public val Res.string.history_date_filter_start: StringResource
    get() = CommonMainString3.history_date_filter_start

public val Res.string.history_date_filter_title: StringResource
    get() = CommonMainString3.history_date_filter_title

public val Res.string.history_delete_success: StringResource
    get() = CommonMainString3.history_delete_success

public val Res.string.history_generate_summary_queued: StringResource
    get() = CommonMainString3.history_generate_summary_queued

public val Res.string.history_retry_started: StringResource
    get() = CommonMainString3.history_retry_started

public val Res.string.history_send_nothing: StringResource
    get() = CommonMainString3.history_send_nothing

public val Res.string.history_send_queued_retry: StringResource
    get() = CommonMainString3.history_send_queued_retry

public val Res.string.history_send_success: StringResource
    get() = CommonMainString3.history_send_success

public val Res.string.history_status_completed: StringResource
    get() = CommonMainString3.history_status_completed

/**
 * Reading this property builds only this one `StringResource`, plus the object itself on first
 * access, not the other 36 entries.
 */
public val Res.string.history_status_diarizing_local: StringResource
    get() = CommonMainString3.history_status_diarizing_local

public val Res.string.history_status_error: StringResource
    get() = CommonMainString3.history_status_error

public val Res.string.history_status_generating_summary: StringResource
    get() = CommonMainString3.history_status_generating_summary

public val Res.string.history_status_open: StringResource
    get() = CommonMainString3.history_status_open

public val Res.string.history_status_processing: StringResource
    get() = CommonMainString3.history_status_processing

public val Res.string.history_status_queued: StringResource
    get() = CommonMainString3.history_status_queued

public val Res.string.history_status_recording: StringResource
    get() = CommonMainString3.history_status_recording

public val Res.string.history_status_retryable_error: StringResource
    get() = CommonMainString3.history_status_retryable_error

public val Res.string.history_status_retrying: StringResource
    get() = CommonMainString3.history_status_retrying

public val Res.string.history_status_summary_failed: StringResource
    get() = CommonMainString3.history_status_summary_failed

public val Res.string.history_status_transcribing_cloud: StringResource
    get() = CommonMainString3.history_status_transcribing_cloud

public val Res.string.history_status_transcribing_local: StringResource
    get() = CommonMainString3.history_status_transcribing_local

public val Res.string.history_status_uploading_audio: StringResource
    get() = CommonMainString3.history_status_uploading_audio

public val Res.string.history_status_uploading_transcript: StringResource
    get() = CommonMainString3.history_status_uploading_transcript

public val Res.string.keyvault_lost_action: StringResource
    get() = CommonMainString3.keyvault_lost_action

public val Res.string.keyvault_retry_failed: StringResource
    get() = CommonMainString3.keyvault_retry_failed

public val Res.string.keywords_add_hint_accents: StringResource
    get() = CommonMainString3.keywords_add_hint_accents

public val Res.string.keywords_add_keyword_hint: StringResource
    get() = CommonMainString3.keywords_add_keyword_hint

public val Res.string.keywords_cloud_only_notice: StringResource
    get() = CommonMainString3.keywords_cloud_only_notice

/**
 * The getter returns the handle, not text. Loading the bytes at offset 9719 from the `.cvr` file
 * happens later, when the library resolves the resource.
 */
public val Res.string.keywords_count_fmt: StringResource
    get() = CommonMainString3.keywords_count_fmt

public val Res.string.keywords_delete_confirm_message: StringResource
    get() = CommonMainString3.keywords_delete_confirm_message

public val Res.string.keywords_delete_confirm_title: StringResource
    get() = CommonMainString3.keywords_delete_confirm_title

public val Res.string.keywords_empty_state: StringResource
    get() = CommonMainString3.keywords_empty_state

public val Res.string.keywords_manage_title: StringResource
    get() = CommonMainString3.keywords_manage_title

public val Res.string.keywords_new_list_name_hint: StringResource
    get() = CommonMainString3.keywords_new_list_name_hint

public val Res.string.keywords_select_list_label: StringResource
    get() = CommonMainString3.keywords_select_list_label

/**
 * Last accessor; every key in the object and in the collector has exactly one matching extension
 * property here. Adding a new entry needs all three places kept in step.
 */
public val Res.string.label_email: StringResource
    get() = CommonMainString3.label_email

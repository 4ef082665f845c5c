/*
 * Records where each string value for a set of resource keys lies in one compiled strings file,
 * and hands out lazily built StringResource handles for them. Each property of the private object
 * CommonMainString6 builds its handle on first read. A handle pairs an id of the form
 * "string:<key>" with the key itself and a single ResourceItem giving the file path, a byte offset
 * and a size. The public Res.string extension properties return these cached handles one at a
 * time. _collectCommonMainString6Resources copies all 37 of them into a caller's map, keyed by
 * name.
 */
@file:JvmName("String6_commonMainKt")
@file:OptIn(InternalResourceApi::class)

package garvozo.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Being private, this object can only be reached through the Res.string getters and the collector
 * function further down. As a Kotlin object it is created once, on the first access to any member,
 * and keeps every handle it has built for as long as the class stays loaded.
 */
private object CommonMainString6 {
    /**
     * Delegating with lazy uses the synchronized default, so two threads reading this property for
     * the first time still end up sharing one instance. The ResourceItem spans 84 bytes from
     * offset 16269, which ends at 16353. The next property starts at 16354, one past that end.
     */
    val record_cpu_unsupported_title: StringResource by lazy { StringResource("string:record_cpu_unsupported_title", "record_cpu_unsupported_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 16269, 84))) }
    /**
     * The empty first argument of ResourceItem is the qualifier set. This handle therefore has one
     * unqualified variant and nothing to choose between. Its range runs 16354 + 100 = 16454, and
     * the next property begins at 16455.
     */
    val record_mic_local_tooltip: StringResource by lazy { StringResource("string:record_mic_local_tooltip", "record_mic_local_tooltip", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 16354, 100))) }
    /**
     * The id and the key always differ only by the "string:" prefix, so both must be changed
     * together if a key is renamed. Range: 16455 + 99 = 16554, with the following entry at 16555.
     */
    val record_preparing_failed: StringResource by lazy { StringResource("string:record_preparing_failed", "record_preparing_failed", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 16455, 99))) }
    /**
     * This range is 16555 + 52 = 16607, and record_test_sys_btn_desc picks up at 16608. The same
     * one-past-the-end step holds for every neighbouring pair in this object except one, noted at
     * settings_encryption_check.
     */
    val record_test_mic_btn_desc: StringResource by lazy { StringResource("string:record_test_mic_btn_desc", "record_test_mic_btn_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 16555, 52))) }
    val record_test_sys_btn_desc: StringResource by lazy { StringResource("string:record_test_sys_btn_desc", "record_test_sys_btn_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 16608, 56))) }
    /**
     * The path string is repeated verbatim in every item, so all handles in this object point into
     * the same file. Range: 16665 + 63 = 16728, with the next entry at 16729.
     */
    val record_warning_mac_dnd_btn_settings: StringResource by lazy { StringResource("string:record_warning_mac_dnd_btn_settings", "record_warning_mac_dnd_btn_settings", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 16665, 63))) }
    val record_warning_mac_dnd_title: StringResource by lazy { StringResource("string:record_warning_mac_dnd_title", "record_warning_mac_dnd_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 16729, 88))) }
    /**
     * At 146 bytes this is one of the larger ranges here: 16818 + 146 = 16964. The next entry, the
     * two-minute variant, starts at 16965.
     */
    val recording_balance_warning_five_minutes: StringResource by lazy { StringResource("string:recording_balance_warning_five_minutes", "recording_balance_warning_five_minutes", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 16818, 146))) }
    val recording_balance_warning_two_minutes_urgent: StringResource by lazy { StringResource("string:recording_balance_warning_two_minutes_urgent", "recording_balance_warning_two_minutes_urgent", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 16965, 136))) }
    /**
     * 17102 + 140 = 17242, and the next entry starts at 17243. Sizes vary per key, so an offset
     * must never be derived from an earlier offset plus a guessed length. Each value is stated
     * explicitly.
     */
    val recording_session_limit_warning_five_minutes: StringResource by lazy { StringResource("string:recording_session_limit_warning_five_minutes", "recording_session_limit_warning_five_minutes", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 17102, 140))) }
    val recording_session_limit_warning_two_minutes: StringResource by lazy { StringResource("string:recording_session_limit_warning_two_minutes", "recording_session_limit_warning_two_minutes", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 17243, 139))) }
    /**
     * Range 17383 + 108 = 17491, with the next entry at 17492. Only the first read of this
     * property runs its initializer. Later reads return the stored instance, even if the file were
     * to change underneath.
     */
    val recording_stopped_due_to_balance: StringResource by lazy { StringResource("string:recording_stopped_due_to_balance", "recording_stopped_due_to_balance", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 17383, 108))) }
    val recording_stopped_due_to_session_limit: StringResource by lazy { StringResource("string:recording_stopped_due_to_session_limit", "recording_stopped_due_to_session_limit", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 17492, 130))) }
    /**
     * The settings_about group starts here at 17623. Its seven members run back to back through
     * settings_about_version_value, which ends at 18101 + 40 = 18141.
     */
    val settings_about_check_button: StringResource by lazy { StringResource("string:settings_about_check_button", "settings_about_check_button", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 17623, 59))) }
    val settings_about_check_failed: StringResource by lazy { StringResource("string:settings_about_check_failed", "settings_about_check_failed", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 17683, 103))) }
    val settings_about_cooldown: StringResource by lazy { StringResource("string:settings_about_cooldown", "settings_about_cooldown", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 17787, 67))) }
    val settings_about_up_to_date: StringResource by lazy { StringResource("string:settings_about_up_to_date", "settings_about_up_to_date", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 17855, 77))) }
    val settings_about_update_available: StringResource by lazy { StringResource("string:settings_about_update_available", "settings_about_update_available", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 17933, 75))) }
    /**
     * At 42 bytes this is one of the shorter ranges: 18009 + 42 = 18051. The label entry follows
     * at 18052.
     */
    val settings_about_version: StringResource by lazy { StringResource("string:settings_about_version", "settings_about_version", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18009, 42))) }
    val settings_about_version_label: StringResource by lazy { StringResource("string:settings_about_version_label", "settings_about_version_label", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18052, 48))) }
    val settings_about_version_value: StringResource by lazy { StringResource("string:settings_about_version_value", "settings_about_version_value", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18101, 40))) }
    /**
     * Range 18142 + 123 = 18265, and settings_auto_send_toggle starts at 18266.
     */
    val settings_auto_send_off_hint: StringResource by lazy { StringResource("string:settings_auto_send_off_hint", "settings_auto_send_off_hint", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18142, 123))) }
    val settings_auto_send_toggle: StringResource by lazy { StringResource("string:settings_auto_send_toggle", "settings_auto_send_toggle", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18266, 93))) }
    /**
     * The smallest range in this object is 39 bytes, giving 18360 + 39 = 18399.
     * settings_category_diagnostics starts at 18400.
     */
    val settings_category_about: StringResource by lazy { StringResource("string:settings_category_about", "settings_category_about", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18360, 39))) }
    val settings_category_diagnostics: StringResource by lazy { StringResource("string:settings_category_diagnostics", "settings_category_diagnostics", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18400, 53))) }
    val settings_category_keywords: StringResource by lazy { StringResource("string:settings_category_keywords", "settings_category_keywords", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18454, 54))) }
    val settings_category_security: StringResource by lazy { StringResource("string:settings_category_security", "settings_category_security", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18509, 46))) }
    val settings_category_storage: StringResource by lazy { StringResource("string:settings_category_storage", "settings_category_storage", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18556, 45))) }
    val settings_category_summary_language: StringResource by lazy { StringResource("string:settings_category_summary_language", "settings_category_summary_language", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18602, 66))) }
    val settings_category_troubleshooting: StringResource by lazy { StringResource("string:settings_category_troubleshooting", "settings_category_troubleshooting", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18669, 61))) }
    val settings_context_summary_language: StringResource by lazy { StringResource("string:settings_context_summary_language", "settings_context_summary_language", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18731, 69))) }
    /**
     * Range 18801 + 101 = 18902, with the next entry at 18903.
     */
    val settings_enable_notifications: StringResource by lazy { StringResource("string:settings_enable_notifications", "settings_enable_notifications", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18801, 101))) }
    val settings_enable_sound: StringResource by lazy { StringResource("string:settings_enable_sound", "settings_enable_sound", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18903, 81))) }
    /**
     * This range ends at 18985 + 49 = 19034, but the next property here begins at 19216. That is
     * the one break in this object's run. The span 19035 to 19215 belongs to
     * settings_encryption_file, which is defined in CommonMainString7 at offset 19035 with size
     * 180.
     */
    val settings_encryption_check: StringResource by lazy { StringResource("string:settings_encryption_check", "settings_encryption_check", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 18985, 49))) }
    val settings_encryption_migrate: StringResource by lazy { StringResource("string:settings_encryption_migrate", "settings_encryption_migrate", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 19216, 59))) }
    /**
     * The largest range in this object is 167 bytes: 19276 + 167 = 19443.
     * settings_encryption_moved starts at 19444.
     */
    val settings_encryption_move_failed: StringResource by lazy { StringResource("string:settings_encryption_move_failed", "settings_encryption_move_failed", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 19276, 167))) }
    /**
     * The last range here is 19444 + 109 = 19553. The run continues in CommonMainString7, whose
     * settings_encryption_title starts at 19554.
     */
    val settings_encryption_moved: StringResource by lazy { StringResource("string:settings_encryption_moved", "settings_encryption_moved", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 19444, 109))) }
}

/**
 * Writes one entry per property of CommonMainString6, 37 in all, into the caller's map. Reading
 * each property forces its lazy initializer, so after one call every handle in the object exists.
 * put replaces any value already stored under the same key. A second call, or a map that already
 * holds these keys, therefore ends with the same instances and no duplicates.
 */
internal fun _collectCommonMainString6Resources(map: MutableMap<String, StringResource>) {
    // The map key repeats the property name, which is also the key argument of the handle. A
    // lookup by this text returns the very instance that Res.string.record_cpu_unsupported_title
    // returns.
    map.put("record_cpu_unsupported_title", CommonMainString6.record_cpu_unsupported_title)
    map.put("record_mic_local_tooltip", CommonMainString6.record_mic_local_tooltip)
    map.put("record_preparing_failed", CommonMainString6.record_preparing_failed)
    map.put("record_test_mic_btn_desc", CommonMainString6.record_test_mic_btn_desc)
    map.put("record_test_sys_btn_desc", CommonMainString6.record_test_sys_btn_desc)
    map.put("record_warning_mac_dnd_btn_settings", CommonMainString6.record_warning_mac_dnd_btn_settings)
    map.put("record_warning_mac_dnd_title", CommonMainString6.record_warning_mac_dnd_title)
    // The order of these put calls does not affect the result, since each writes a distinct key.
    // It follows the property order above only for readability.
    map.put("recording_balance_warning_five_minutes", CommonMainString6.recording_balance_warning_five_minutes)
    map.put("recording_balance_warning_two_minutes_urgent", CommonMainString6.recording_balance_warning_two_minutes_urgent)
    map.put("recording_session_limit_warning_five_minutes", CommonMainString6.recording_session_limit_warning_five_minutes)
    map.put("recording_session_limit_warning_two_minutes", CommonMainString6.recording_session_limit_warning_two_minutes)
    map.put("recording_stopped_due_to_balance", CommonMainString6.recording_stopped_due_to_balance)
    map.put("recording_stopped_due_to_session_limit", CommonMainString6.recording_stopped_due_to_session_limit)
    map.put("settings_about_check_button", CommonMainString6.settings_about_check_button)
    map.put("settings_about_check_failed", CommonMainString6.settings_about_check_failed)
    map.put("settings_about_cooldown", CommonMainString6.settings_about_cooldown)
    map.put("settings_about_up_to_date", CommonMainString6.settings_about_up_to_date)
    map.put("settings_about_update_available", CommonMainString6.settings_about_update_available)
    map.put("settings_about_version", CommonMainString6.settings_about_version)
    map.put("settings_about_version_label", CommonMainString6.settings_about_version_label)
    map.put("settings_about_version_value", CommonMainString6.settings_about_version_value)
    // If a key string here ever stops matching its property name, lookups by name and the typed
    // accessor would still share the instance. The name used for the lookup, however, would then
    // differ from the key stored inside the handle.
    map.put("settings_auto_send_off_hint", CommonMainString6.settings_auto_send_off_hint)
    map.put("settings_auto_send_toggle", CommonMainString6.settings_auto_send_toggle)
    map.put("settings_category_about", CommonMainString6.settings_category_about)
    map.put("settings_category_diagnostics", CommonMainString6.settings_category_diagnostics)
    map.put("settings_category_keywords", CommonMainString6.settings_category_keywords)
    map.put("settings_category_security", CommonMainString6.settings_category_security)
    map.put("settings_category_storage", CommonMainString6.settings_category_storage)
    map.put("settings_category_summary_language", CommonMainString6.settings_category_summary_language)
    map.put("settings_category_troubleshooting", CommonMainString6.settings_category_troubleshooting)
    map.put("settings_context_summary_language", CommonMainString6.settings_context_summary_language)
    map.put("settings_enable_notifications", CommonMainString6.settings_enable_notifications)
    map.put("settings_enable_sound", CommonMainString6.settings_enable_sound)
    map.put("settings_encryption_check", CommonMainString6.settings_encryption_check)
    map.put("settings_encryption_migrate", CommonMainString6.settings_encryption_migrate)
    map.put("settings_encryption_move_failed", CommonMainString6.settings_encryption_move_failed)
    // This is the last of the 37 puts. The function returns nothing and adds no entries beyond
    // these.
    map.put("settings_encryption_moved", CommonMainString6.settings_encryption_moved)
}

/**
 * This is a getter, not a stored field. Every read goes through CommonMainString6, so all reads
 * return one cached instance, and only the first one pays for construction. Being a public
 * top-level extension, it is visible wherever Res.string is.
 */
public val Res.string.record_cpu_unsupported_title: StringResource
    get() = CommonMainString6.record_cpu_unsupported_title

public val Res.string.record_mic_local_tooltip: StringResource
    get() = CommonMainString6.record_mic_local_tooltip

public val Res.string.record_preparing_failed: StringResource
    get() = CommonMainString6.record_preparing_failed

public val Res.string.record_test_mic_btn_desc: StringResource
    get() = CommonMainString6.record_test_mic_btn_desc

public val Res.string.record_test_sys_btn_desc: StringResource
    get() = CommonMainString6.record_test_sys_btn_desc

public val Res.string.record_warning_mac_dnd_btn_settings: StringResource
    get() = CommonMainString6.record_warning_mac_dnd_btn_settings

public val Res.string.record_warning_mac_dnd_title: StringResource
    get() = CommonMainString6.record_warning_mac_dnd_title

/**
 * Reading this getter initializes only recording_balance_warning_five_minutes. The other lazy
 * properties of the object stay unbuilt until they are read themselves.
 */
public val Res.string.recording_balance_warning_five_minutes: StringResource
    get() = CommonMainString6.recording_balance_warning_five_minutes

public val Res.string.recording_balance_warning_two_minutes_urgent: StringResource
    get() = CommonMainString6.recording_balance_warning_two_minutes_urgent

public val Res.string.recording_session_limit_warning_five_minutes: StringResource
    get() = CommonMainString6.recording_session_limit_warning_five_minutes

public val Res.string.recording_session_limit_warning_two_minutes: StringResource
    get() = CommonMainString6.recording_session_limit_warning_two_minutes

public val Res.string.recording_stopped_due_to_balance: StringResource
    get() = CommonMainString6.recording_stopped_due_to_balance

public val Res.string.recording_stopped_due_to_session_limit: StringResource
    get() = CommonMainString6.recording_stopped_due_to_session_limit

/**
 * Like every accessor in this file, this getter takes no arguments and does no lookup by text. A
 * rename therefore shows up as a compile error at each call site, rather than as a missing key at
 * run time.
 */
public val Res.string.settings_about_check_button: StringResource
    get() = CommonMainString6.settings_about_check_button

public val Res.string.settings_about_check_failed: StringResource
    get() = CommonMainString6.settings_about_check_failed

public val Res.string.settings_about_cooldown: StringResource
    get() = CommonMainString6.settings_about_cooldown

public val Res.string.settings_about_up_to_date: StringResource
    get() = CommonMainString6.settings_about_up_to_date

public val Res.string.settings_about_update_available: StringResource
    get() = CommonMainString6.settings_about_update_available

public val Res.string.settings_about_version: StringResource
    get() = CommonMainString6.settings_about_version

public val Res.string.settings_about_version_label: StringResource
    get() = CommonMainString6.settings_about_version_label

public val Res.string.settings_about_version_value: StringResource
    get() = CommonMainString6.settings_about_version_value

public val Res.string.settings_auto_send_off_hint: StringResource
    get() = CommonMainString6.settings_auto_send_off_hint

public val Res.string.settings_auto_send_toggle: StringResource
    get() = CommonMainString6.settings_auto_send_toggle

/**
 * This returns the handle whose range is the 39 bytes from 18360.
 */
public val Res.string.settings_category_about: StringResource
    get() = CommonMainString6.settings_category_about

public val Res.string.settings_category_diagnostics: StringResource
    get() = CommonMainString6.settings_category_diagnostics

public val Res.string.settings_category_keywords: StringResource
    get() = CommonMainString6.settings_category_keywords

public val Res.string.settings_category_security: StringResource
    get() = CommonMainString6.settings_category_security

public val Res.string.settings_category_storage: StringResource
    get() = CommonMainString6.settings_category_storage

public val Res.string.settings_category_summary_language: StringResource
    get() = CommonMainString6.settings_category_summary_language

public val Res.string.settings_category_troubleshooting: StringResource
    get() = CommonMainString6.settings_category_troubleshooting

public val Res.string.settings_context_summary_language: StringResource
    get() = CommonMainString6.settings_context_summary_language

public val Res.string.settings_enable_notifications: StringResource
    get() = CommonMainString6.settings_enable_notifications

public val Res.string.settings_enable_sound: StringResource
    get() = CommonMainString6.settings_enable_sound

public val Res.string.settings_encryption_check: StringResource
    get() = CommonMainString6.settings_encryption_check

public val Res.string.settings_encryption_migrate: StringResource
    get() = CommonMainString6.settings_encryption_migrate

public val Res.string.settings_encryption_move_failed: StringResource
    get() = CommonMainString6.settings_encryption_move_failed

/**
 * This is the last accessor here and returns the handle ending at 19553. The next offset, 19554,
 * is served by CommonMainString7's settings_encryption_title.
 */
public val Res.string.settings_encryption_moved: StringResource
    get() = CommonMainString6.settings_encryption_moved

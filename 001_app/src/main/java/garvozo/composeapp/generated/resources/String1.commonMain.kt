/*
 * Declares thirty-eight string resource handles and publishes them in two ways. Each handle pairs
 * a key with one byte range inside the shared file strings.commonMain.cvr, with an empty qualifier
 * set. The private object holds the handles as lazy properties, so each StringResource is built on
 * first read and then reused. Code that knows the key at compile time reads a Res.string extension
 * property, which forwards to the object. Lookup by name goes through the collect function, which
 * copies every handle into a caller's map. Both paths return the same cached instances, and no
 * call order is needed. JvmName makes String1_commonMainKt the JVM class for this file's top-level
 * members, apart from String2's.
 */
@file:JvmName("String1_commonMainKt")
@file:OptIn(InternalResourceApi::class)

package garvozo.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * The object is private to this file, so other code reaches these handles only through the
 * accessors and the collect function below. As a Kotlin object, each lazy property is initialised
 * once and shared by every caller, and the default lazy mode synchronises that first read.
 */
private object CommonMainString1 {
    /**
     * Each handle gets three arguments. The first is an id with a "string:" prefix. The second is
     * the bare key. The third is one ResourceItem: an empty qualifier set, the values file path, a
     * byte offset and a byte length. With a single item and no qualifiers, that item is the only
     * candidate in every environment. This entry covers the 74 bytes from 2270 through 2343.
     */
    val auth_error_timeout: StringResource by lazy { StringResource("string:auth_error_timeout", "auth_error_timeout", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 2270, 74))) }
    /**
     * Offsets rise with a one-byte gap between neighbours. The entry above ends at 2270 + 74 − 1 =
     * 2343, and this one starts at 2345, so byte 2344 belongs to neither. Changing one length
     * without moving every later offset would make ranges overlap or cut text short.
     */
    val auth_hero_bullet_docs: StringResource by lazy { StringResource("string:auth_hero_bullet_docs", "auth_hero_bullet_docs", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 2345, 85))) }
    val auth_hero_bullet_free: StringResource by lazy { StringResource("string:auth_hero_bullet_free", "auth_hero_bullet_free", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 2431, 57))) }
    val auth_hero_bullet_offline: StringResource by lazy { StringResource("string:auth_hero_bullet_offline", "auth_hero_bullet_offline", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 2489, 88))) }
    val auth_hero_bullet_private: StringResource by lazy { StringResource("string:auth_hero_bullet_private", "auth_hero_bullet_private", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 2578, 92))) }
    val auth_hero_tagline: StringResource by lazy { StringResource("string:auth_hero_tagline", "auth_hero_tagline", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 2671, 77))) }
    val auth_login_subtitle: StringResource by lazy { StringResource("string:auth_login_subtitle", "auth_login_subtitle", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 2749, 99))) }
    /**
     * Lengths differ per entry. This one is 36 bytes, 2849 through 2884. The next starts at 2849 +
     * 36 + 1 = 2886, the same one-byte spacing.
     */
    val auth_login_title: StringResource by lazy { StringResource("string:auth_login_title", "auth_login_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 2849, 36))) }
    val auth_oauth_link_copied: StringResource by lazy { StringResource("string:auth_oauth_link_copied", "auth_oauth_link_copied", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 2886, 102))) }
    val auth_otp_code_label: StringResource by lazy { StringResource("string:auth_otp_code_label", "auth_otp_code_label", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 2989, 51))) }
    val auth_otp_code_placeholder: StringResource by lazy { StringResource("string:auth_otp_code_placeholder", "auth_otp_code_placeholder", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3041, 41))) }
    val auth_otp_desc: StringResource by lazy { StringResource("string:auth_otp_desc", "auth_otp_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3083, 101))) }
    val auth_otp_resend_cooldown: StringResource by lazy { StringResource("string:auth_otp_resend_cooldown", "auth_otp_resend_cooldown", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3185, 80))) }
    val auth_otp_send_button: StringResource by lazy { StringResource("string:auth_otp_send_button", "auth_otp_send_button", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3266, 40))) }
    val auth_otp_sending: StringResource by lazy { StringResource("string:auth_otp_sending", "auth_otp_sending", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3307, 40))) }
    val auth_otp_title: StringResource by lazy { StringResource("string:auth_otp_title", "auth_otp_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3348, 46))) }
    val auth_otp_verify_button: StringResource by lazy { StringResource("string:auth_otp_verify_button", "auth_otp_verify_button", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3395, 38))) }
    val auth_otp_verifying: StringResource by lazy { StringResource("string:auth_otp_verifying", "auth_otp_verifying", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3434, 42))) }
    val auth_waiting_browser: StringResource by lazy { StringResource("string:auth_waiting_browser", "auth_waiting_browser", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3477, 88))) }
    /**
     * This is the largest range in the object, 142 bytes from 3566 to 3707. Its size changes
     * nothing here, because creating the handle only records the range; the text is read when a
     * caller resolves the resource.
     */
    val auth_waiting_browser_nudge: StringResource by lazy { StringResource("string:auth_waiting_browser_nudge", "auth_waiting_browser_nudge", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3566, 142))) }
    /**
     * Keys appear in alphabetical order (auth, btn, capture, cd, chat, close), and offsets grow in
     * the same order. Inserting a key at its sorted spot therefore moves every later offset by its
     * length plus one.
     */
    val btn_save: StringResource by lazy { StringResource("string:btn_save", "btn_save", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3709, 24))) }
    /**
     * These two sibling keys have adjacent ranges: 3734 + 126 + 1 = 3861 is where the system
     * variant begins. Each read stays inside its own range, so one text never runs into the other.
     */
    val capture_lost_notif_message_mic: StringResource by lazy { StringResource("string:capture_lost_notif_message_mic", "capture_lost_notif_message_mic", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3734, 126))) }
    val capture_lost_notif_message_system: StringResource by lazy { StringResource("string:capture_lost_notif_message_system", "capture_lost_notif_message_system", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3861, 121))) }
    val cd_back: StringResource by lazy { StringResource("string:cd_back", "cd_back", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 3983, 23))) }
    val cd_start_recording: StringResource by lazy { StringResource("string:cd_start_recording", "cd_start_recording", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4007, 46))) }
    val cd_stop_recording: StringResource by lazy { StringResource("string:cd_stop_recording", "cd_stop_recording", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4054, 45))) }
    val cd_workspace_management_locked: StringResource by lazy { StringResource("string:cd_workspace_management_locked", "cd_workspace_management_locked", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4100, 106))) }
    val cd_workspace_selector: StringResource by lazy { StringResource("string:cd_workspace_selector", "cd_workspace_selector", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4207, 53))) }
    val chat_cost_per_message: StringResource by lazy { StringResource("string:chat_cost_per_message", "chat_cost_per_message", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4261, 69))) }
    val chat_empty_subtitle: StringResource by lazy { StringResource("string:chat_empty_subtitle", "chat_empty_subtitle", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4331, 123))) }
    val chat_empty_title: StringResource by lazy { StringResource("string:chat_empty_title", "chat_empty_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4455, 56))) }
    val chat_error_send: StringResource by lazy { StringResource("string:chat_error_send", "chat_error_send", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4512, 83))) }
    val chat_input_placeholder: StringResource by lazy { StringResource("string:chat_input_placeholder", "chat_input_placeholder", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4596, 78))) }
    val chat_send: StringResource by lazy { StringResource("string:chat_send", "chat_send", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4675, 25))) }
    val chat_thread_total_credits: StringResource by lazy { StringResource("string:chat_thread_total_credits", "chat_thread_total_credits", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4701, 73))) }
    /**
     * The three close_confirm entries here, and the further close_confirm keys in
     * CommonMainString2, are separate handles. Each is looked up only by its exact key, never by a
     * shared prefix.
     */
    val close_confirm_button: StringResource by lazy { StringResource("string:close_confirm_button", "close_confirm_button", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4775, 36))) }
    val close_confirm_jobs_suffix: StringResource by lazy { StringResource("string:close_confirm_jobs_suffix", "close_confirm_jobs_suffix", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4812, 93))) }
    /**
     * The last range here ends at 4906 + 137 − 1 = 5042. CommonMainString2 starts at 5044, so the
     * same one-byte spacing runs across both objects over one shared values file.
     */
    val close_confirm_message: StringResource by lazy { StringResource("string:close_confirm_message", "close_confirm_message", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 4906, 137))) }
}

/**
 * Copies each of the thirty-eight handles into the given map under its bare key, the same string
 * as the second constructor argument of that handle. MutableMap.put replaces any value already
 * stored under a key, so a repeated key would let the later call win silently; the returned old
 * value is ignored. Reading each property here also forces every lazy initialiser in the object to
 * run, so after this call all thirty-eight handles exist.
 */
internal fun _collectCommonMainString1Resources(map: MutableMap<String, StringResource>) {
    // The map key must match the handle's own key. With a mismatch, a lookup by name would return
    // this handle under another name, for example "auth_error_timeout" yielding some other text.
    map.put("auth_error_timeout", CommonMainString1.auth_error_timeout)
    map.put("auth_hero_bullet_docs", CommonMainString1.auth_hero_bullet_docs)
    map.put("auth_hero_bullet_free", CommonMainString1.auth_hero_bullet_free)
    map.put("auth_hero_bullet_offline", CommonMainString1.auth_hero_bullet_offline)
    map.put("auth_hero_bullet_private", CommonMainString1.auth_hero_bullet_private)
    map.put("auth_hero_tagline", CommonMainString1.auth_hero_tagline)
    map.put("auth_login_subtitle", CommonMainString1.auth_login_subtitle)
    map.put("auth_login_title", CommonMainString1.auth_login_title)
    map.put("auth_oauth_link_copied", CommonMainString1.auth_oauth_link_copied)
    map.put("auth_otp_code_label", CommonMainString1.auth_otp_code_label)
    map.put("auth_otp_code_placeholder", CommonMainString1.auth_otp_code_placeholder)
    map.put("auth_otp_desc", CommonMainString1.auth_otp_desc)
    map.put("auth_otp_resend_cooldown", CommonMainString1.auth_otp_resend_cooldown)
    map.put("auth_otp_send_button", CommonMainString1.auth_otp_send_button)
    map.put("auth_otp_sending", CommonMainString1.auth_otp_sending)
    map.put("auth_otp_title", CommonMainString1.auth_otp_title)
    map.put("auth_otp_verify_button", CommonMainString1.auth_otp_verify_button)
    map.put("auth_otp_verifying", CommonMainString1.auth_otp_verifying)
    map.put("auth_waiting_browser", CommonMainString1.auth_waiting_browser)
    map.put("auth_waiting_browser_nudge", CommonMainString1.auth_waiting_browser_nudge)
    map.put("btn_save", CommonMainString1.btn_save)
    map.put("capture_lost_notif_message_mic", CommonMainString1.capture_lost_notif_message_mic)
    map.put("capture_lost_notif_message_system", CommonMainString1.capture_lost_notif_message_system)
    map.put("cd_back", CommonMainString1.cd_back)
    map.put("cd_start_recording", CommonMainString1.cd_start_recording)
    map.put("cd_stop_recording", CommonMainString1.cd_stop_recording)
    map.put("cd_workspace_management_locked", CommonMainString1.cd_workspace_management_locked)
    map.put("cd_workspace_selector", CommonMainString1.cd_workspace_selector)
    map.put("chat_cost_per_message", CommonMainString1.chat_cost_per_message)
    map.put("chat_empty_subtitle", CommonMainString1.chat_empty_subtitle)
    map.put("chat_empty_title", CommonMainString1.chat_empty_title)
    map.put("chat_error_send", CommonMainString1.chat_error_send)
    map.put("chat_input_placeholder", CommonMainString1.chat_input_placeholder)
    map.put("chat_send", CommonMainString1.chat_send)
    map.put("chat_thread_total_credits", CommonMainString1.chat_thread_total_credits)
    map.put("close_confirm_button", CommonMainString1.close_confirm_button)
    map.put("close_confirm_jobs_suffix", CommonMainString1.close_confirm_jobs_suffix)
    // This is the last of the thirty-eight puts. The function only adds and never clears, so
    // entries another collect function put into the same map stay.
    map.put("close_confirm_message", CommonMainString1.close_confirm_message)
}

/**
 * Each accessor gives Res.string a typed property per key while the object stays private. A read
 * returns the cached lazy instance, so two reads of the same property yield the identical object.
 */
public val Res.string.auth_error_timeout: StringResource
    get() = CommonMainString1.auth_error_timeout

public val Res.string.auth_hero_bullet_docs: StringResource
    get() = CommonMainString1.auth_hero_bullet_docs

public val Res.string.auth_hero_bullet_free: StringResource
    get() = CommonMainString1.auth_hero_bullet_free

public val Res.string.auth_hero_bullet_offline: StringResource
    get() = CommonMainString1.auth_hero_bullet_offline

public val Res.string.auth_hero_bullet_private: StringResource
    get() = CommonMainString1.auth_hero_bullet_private

public val Res.string.auth_hero_tagline: StringResource
    get() = CommonMainString1.auth_hero_tagline

public val Res.string.auth_login_subtitle: StringResource
    get() = CommonMainString1.auth_login_subtitle

public val Res.string.auth_login_title: StringResource
    get() = CommonMainString1.auth_login_title

public val Res.string.auth_oauth_link_copied: StringResource
    get() = CommonMainString1.auth_oauth_link_copied

public val Res.string.auth_otp_code_label: StringResource
    get() = CommonMainString1.auth_otp_code_label

public val Res.string.auth_otp_code_placeholder: StringResource
    get() = CommonMainString1.auth_otp_code_placeholder

public val Res.string.auth_otp_desc: StringResource
    get() = CommonMainString1.auth_otp_desc

public val Res.string.auth_otp_resend_cooldown: StringResource
    get() = CommonMainString1.auth_otp_resend_cooldown

public val Res.string.auth_otp_send_button: StringResource
    get() = CommonMainString1.auth_otp_send_button

public val Res.string.auth_otp_sending: StringResource
    get() = CommonMainString1.auth_otp_sending

public val Res.string.auth_otp_title: StringResource
    get() = CommonMainString1.auth_otp_title

public val Res.string.auth_otp_verify_button: StringResource
    get() = CommonMainString1.auth_otp_verify_button

public val Res.string.auth_otp_verifying: StringResource
    get() = CommonMainString1.auth_otp_verifying

public val Res.string.auth_waiting_browser: StringResource
    get() = CommonMainString1.auth_waiting_browser

public val Res.string.auth_waiting_browser_nudge: StringResource
    get() = CommonMainString1.auth_waiting_browser_nudge

public val Res.string.btn_save: StringResource
    get() = CommonMainString1.btn_save

public val Res.string.capture_lost_notif_message_mic: StringResource
    get() = CommonMainString1.capture_lost_notif_message_mic

public val Res.string.capture_lost_notif_message_system: StringResource
    get() = CommonMainString1.capture_lost_notif_message_system

public val Res.string.cd_back: StringResource
    get() = CommonMainString1.cd_back

public val Res.string.cd_start_recording: StringResource
    get() = CommonMainString1.cd_start_recording

public val Res.string.cd_stop_recording: StringResource
    get() = CommonMainString1.cd_stop_recording

public val Res.string.cd_workspace_management_locked: StringResource
    get() = CommonMainString1.cd_workspace_management_locked

public val Res.string.cd_workspace_selector: StringResource
    get() = CommonMainString1.cd_workspace_selector

public val Res.string.chat_cost_per_message: StringResource
    get() = CommonMainString1.chat_cost_per_message

public val Res.string.chat_empty_subtitle: StringResource
    get() = CommonMainString1.chat_empty_subtitle

public val Res.string.chat_empty_title: StringResource
    get() = CommonMainString1.chat_empty_title

public val Res.string.chat_error_send: StringResource
    get() = CommonMainString1.chat_error_send

public val Res.string.chat_input_placeholder: StringResource
    get() = CommonMainString1.chat_input_placeholder

public val Res.string.chat_send: StringResource
    get() = CommonMainString1.chat_send

public val Res.string.chat_thread_total_credits: StringResource
    get() = CommonMainString1.chat_thread_total_credits

public val Res.string.close_confirm_button: StringResource
    get() = CommonMainString1.close_confirm_button

public val Res.string.close_confirm_jobs_suffix: StringResource
    get() = CommonMainString1.close_confirm_jobs_suffix

/**
 * Nothing checks that each handle has both an accessor here and a put above. In this file all
 * thirty-eight have both, and a new entry needs the object, the collect function and an accessor
 * updated to be reachable both ways.
 */
public val Res.string.close_confirm_message: StringResource
    get() = CommonMainString1.close_confirm_message

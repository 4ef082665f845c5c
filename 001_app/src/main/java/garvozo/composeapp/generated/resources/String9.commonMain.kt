/*
 * Declares 28 UI string resources and exposes them two ways: as extension properties on Res.string
 * for code that names a string directly, and through _collectCommonMainString9Resources, which
 * adds them to a caller-supplied map keyed by name. Each is a lazily built StringResource pointing
 * at a byte slice of one compiled strings.commonMain.cvr file, so no instance exists until first
 * use. The private object holds the only instances, and the map entries and getters return those
 * same objects. The opt-in is required because StringResource and ResourceItem are built through
 * Compose Resources' internal API.
 */
@file:JvmName("String9_commonMainKt")
@file:OptIn(InternalResourceApi::class)

package garvozo.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Every instance sits behind a by lazy delegate. Kotlin's default lazy mode is synchronized, so
 * concurrent first reads from several threads still produce one StringResource per key. Because
 * the object is private, code reaches it only through the collector function and the Res.string
 * getters below.
 */
private object CommonMainString9 {
    /**
     * Each entry writes its key twice: as the id with the string: prefix, and as the bare key. Its
     * single ResourceItem has an empty qualifier set, so it is the only variant declared here and
     * carries no locale or other qualifier. The item gives the .cvr path followed by a byte offset
     * and a byte size; this value starts at 27158 and spans 61 bytes.
     */
    val trial_offer_title: StringResource by lazy { StringResource("string:trial_offer_title", "trial_offer_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 27158, 61))) }
    /**
     * Offsets run contiguously with a one-byte gap: 27158 + 61 + 1 gives 27220, the start of this
     * entry, and the same sum holds for every entry below. The offsets are therefore valid only
     * for the .cvr they were computed against, and changing that file alone shifts every later
     * slice.
     */
    val troubleshooting_action_failed: StringResource by lazy { StringResource("string:troubleshooting_action_failed", "troubleshooting_action_failed", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 27220, 85))) }
    val troubleshooting_cancel: StringResource by lazy { StringResource("string:troubleshooting_cancel", "troubleshooting_cancel", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 27306, 38))) }
    val troubleshooting_confirm: StringResource by lazy { StringResource("string:troubleshooting_confirm", "troubleshooting_confirm", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 27345, 43))) }
    /**
     * This resource and its _desc counterpart are separate resources with separate slices, and
     * only their naming links them.
     */
    val troubleshooting_reinstall_local_engine: StringResource by lazy { StringResource("string:troubleshooting_reinstall_local_engine", "troubleshooting_reinstall_local_engine", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 27389, 78))) }
    /**
     * At 139 bytes this is one of the longer slices; 27468 + 139 + 1 = 27608, where
     * troubleshooting_remove_models begins.
     */
    val troubleshooting_reinstall_local_engine_desc: StringResource by lazy { StringResource("string:troubleshooting_reinstall_local_engine_desc", "troubleshooting_reinstall_local_engine_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 27468, 139))) }
    val troubleshooting_remove_models: StringResource by lazy { StringResource("string:troubleshooting_remove_models", "troubleshooting_remove_models", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 27608, 69))) }
    val troubleshooting_remove_models_desc: StringResource by lazy { StringResource("string:troubleshooting_remove_models_desc", "troubleshooting_remove_models_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 27678, 122))) }
    val troubleshooting_reset_settings: StringResource by lazy { StringResource("string:troubleshooting_reset_settings", "troubleshooting_reset_settings", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 27801, 58))) }
    val troubleshooting_reset_settings_desc: StringResource by lazy { StringResource("string:troubleshooting_reset_settings_desc", "troubleshooting_reset_settings_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 27860, 131))) }
    val troubleshooting_restart_message: StringResource by lazy { StringResource("string:troubleshooting_restart_message", "troubleshooting_restart_message", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 27992, 135))) }
    val troubleshooting_signout_clear: StringResource by lazy { StringResource("string:troubleshooting_signout_clear", "troubleshooting_signout_clear", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 28128, 69))) }
    val troubleshooting_signout_clear_desc: StringResource by lazy { StringResource("string:troubleshooting_signout_clear_desc", "troubleshooting_signout_clear_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 28198, 114))) }
    /**
     * Keys appear in alphabetical order and their offsets rise in the same order; this one resumes
     * at 28313 after the previous slice ends at 28198 + 114.
     */
    val update_action_quit: StringResource by lazy { StringResource("string:update_action_quit", "update_action_quit", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 28313, 34))) }
    val update_action_update: StringResource by lazy { StringResource("string:update_action_update", "update_action_update", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 28348, 36))) }
    /**
     * 28385 + 161 + 1 = 28547, the offset of update_release_notes_label on the next line.
     */
    val update_dialog_recommended_message: StringResource by lazy { StringResource("string:update_dialog_recommended_message", "update_dialog_recommended_message", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 28385, 161))) }
    val update_release_notes_label: StringResource by lazy { StringResource("string:update_release_notes_label", "update_release_notes_label", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 28547, 50))) }
    val update_required_action_download: StringResource by lazy { StringResource("string:update_required_action_download", "update_required_action_download", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 28598, 59))) }
    val update_required_managed_instruction: StringResource by lazy { StringResource("string:update_required_managed_instruction", "update_required_managed_instruction", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 28658, 115))) }
    val update_required_message: StringResource by lazy { StringResource("string:update_required_message", "update_required_message", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 28774, 151))) }
    /**
     * At 169 bytes this is the largest slice in the group; 28926 + 169 = 29095, and the one-byte
     * gap puts update_required_title at 29096.
     */
    val update_required_message_no_latest: StringResource by lazy { StringResource("string:update_required_message_no_latest", "update_required_message_no_latest", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 28926, 169))) }
    val update_required_title: StringResource by lazy { StringResource("string:update_required_title", "update_required_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 29096, 49))) }
    val update_sha256_label: StringResource by lazy { StringResource("string:update_sha256_label", "update_sha256_label", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 29146, 43))) }
    val update_snackbar_message: StringResource by lazy { StringResource("string:update_snackbar_message", "update_snackbar_message", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 29190, 63))) }
    val upgrade_cta_see_plans: StringResource by lazy { StringResource("string:upgrade_cta_see_plans", "upgrade_cta_see_plans", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 29254, 41))) }
    val upgrade_locked_chat_subtitle: StringResource by lazy { StringResource("string:upgrade_locked_chat_subtitle", "upgrade_locked_chat_subtitle", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 29296, 96))) }
    val user_name_fallback: StringResource by lazy { StringResource("string:user_name_fallback", "user_name_fallback", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 29393, 42))) }
    /**
     * This is the last entry, and its slice ends at 29436 + 44 = 29480, so the group occupies
     * bytes 27158 through 29479 of the .cvr.
     */
    val workspace_selector_label: StringResource by lazy { StringResource("string:workspace_selector_label", "workspace_selector_label", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 29436, 44))) }
}

/**
 * Adds all 28 resources to map under their bare keys. Reading each property runs its lazy
 * initializer, so after one call every instance in the group exists. put replaces any value
 * already stored under a key, so a second call, or a map that already holds one of these keys,
 * ends with these instances in place instead of failing.
 */
internal fun _collectCommonMainString9Resources(map: MutableMap<String, StringResource>) {
    // The map key is written out separately from the key stored inside the StringResource, so
    // renaming a string means changing both places as well as the getter.
    map.put("trial_offer_title", CommonMainString9.trial_offer_title)
    map.put("troubleshooting_action_failed", CommonMainString9.troubleshooting_action_failed)
    map.put("troubleshooting_cancel", CommonMainString9.troubleshooting_cancel)
    map.put("troubleshooting_confirm", CommonMainString9.troubleshooting_confirm)
    map.put("troubleshooting_reinstall_local_engine", CommonMainString9.troubleshooting_reinstall_local_engine)
    map.put("troubleshooting_reinstall_local_engine_desc", CommonMainString9.troubleshooting_reinstall_local_engine_desc)
    map.put("troubleshooting_remove_models", CommonMainString9.troubleshooting_remove_models)
    map.put("troubleshooting_remove_models_desc", CommonMainString9.troubleshooting_remove_models_desc)
    map.put("troubleshooting_reset_settings", CommonMainString9.troubleshooting_reset_settings)
    map.put("troubleshooting_reset_settings_desc", CommonMainString9.troubleshooting_reset_settings_desc)
    map.put("troubleshooting_restart_message", CommonMainString9.troubleshooting_restart_message)
    map.put("troubleshooting_signout_clear", CommonMainString9.troubleshooting_signout_clear)
    map.put("troubleshooting_signout_clear_desc", CommonMainString9.troubleshooting_signout_clear_desc)
    map.put("update_action_quit", CommonMainString9.update_action_quit)
    map.put("update_action_update", CommonMainString9.update_action_update)
    map.put("update_dialog_recommended_message", CommonMainString9.update_dialog_recommended_message)
    map.put("update_release_notes_label", CommonMainString9.update_release_notes_label)
    map.put("update_required_action_download", CommonMainString9.update_required_action_download)
    map.put("update_required_managed_instruction", CommonMainString9.update_required_managed_instruction)
    map.put("update_required_message", CommonMainString9.update_required_message)
    map.put("update_required_message_no_latest", CommonMainString9.update_required_message_no_latest)
    map.put("update_required_title", CommonMainString9.update_required_title)
    map.put("update_sha256_label", CommonMainString9.update_sha256_label)
    map.put("update_snackbar_message", CommonMainString9.update_snackbar_message)
    map.put("upgrade_cta_see_plans", CommonMainString9.upgrade_cta_see_plans)
    map.put("upgrade_locked_chat_subtitle", CommonMainString9.upgrade_locked_chat_subtitle)
    map.put("user_name_fallback", CommonMainString9.user_name_fallback)
    map.put("workspace_selector_label", CommonMainString9.workspace_selector_label)
}

/**
 * Each extension getter returns the instance held in the private object, so repeated reads of the
 * same property yield the identical object. There is no backing field, because extension
 * properties cannot have one.
 */
public val Res.string.trial_offer_title: StringResource
    get() = CommonMainString9.trial_offer_title

public val Res.string.troubleshooting_action_failed: StringResource
    get() = CommonMainString9.troubleshooting_action_failed

public val Res.string.troubleshooting_cancel: StringResource
    get() = CommonMainString9.troubleshooting_cancel

public val Res.string.troubleshooting_confirm: StringResource
    get() = CommonMainString9.troubleshooting_confirm

public val Res.string.troubleshooting_reinstall_local_engine: StringResource
    get() = CommonMainString9.troubleshooting_reinstall_local_engine

public val Res.string.troubleshooting_reinstall_local_engine_desc: StringResource
    get() = CommonMainString9.troubleshooting_reinstall_local_engine_desc

public val Res.string.troubleshooting_remove_models: StringResource
    get() = CommonMainString9.troubleshooting_remove_models

public val Res.string.troubleshooting_remove_models_desc: StringResource
    get() = CommonMainString9.troubleshooting_remove_models_desc

public val Res.string.troubleshooting_reset_settings: StringResource
    get() = CommonMainString9.troubleshooting_reset_settings

public val Res.string.troubleshooting_reset_settings_desc: StringResource
    get() = CommonMainString9.troubleshooting_reset_settings_desc

public val Res.string.troubleshooting_restart_message: StringResource
    get() = CommonMainString9.troubleshooting_restart_message

public val Res.string.troubleshooting_signout_clear: StringResource
    get() = CommonMainString9.troubleshooting_signout_clear

public val Res.string.troubleshooting_signout_clear_desc: StringResource
    get() = CommonMainString9.troubleshooting_signout_clear_desc

/**
 * Getters follow the same alphabetical order as the fields and map entries, so a new string needs
 * a field, a map put and a getter added in all three places.
 */
public val Res.string.update_action_quit: StringResource
    get() = CommonMainString9.update_action_quit

public val Res.string.update_action_update: StringResource
    get() = CommonMainString9.update_action_update

public val Res.string.update_dialog_recommended_message: StringResource
    get() = CommonMainString9.update_dialog_recommended_message

public val Res.string.update_release_notes_label: StringResource
    get() = CommonMainString9.update_release_notes_label

public val Res.string.update_required_action_download: StringResource
    get() = CommonMainString9.update_required_action_download

public val Res.string.update_required_managed_instruction: StringResource
    get() = CommonMainString9.update_required_managed_instruction

public val Res.string.update_required_message: StringResource
    get() = CommonMainString9.update_required_message

public val Res.string.update_required_message_no_latest: StringResource
    get() = CommonMainString9.update_required_message_no_latest

public val Res.string.update_required_title: StringResource
    get() = CommonMainString9.update_required_title

public val Res.string.update_sha256_label: StringResource
    get() = CommonMainString9.update_sha256_label

public val Res.string.update_snackbar_message: StringResource
    get() = CommonMainString9.update_snackbar_message

public val Res.string.upgrade_cta_see_plans: StringResource
    get() = CommonMainString9.upgrade_cta_see_plans

public val Res.string.upgrade_locked_chat_subtitle: StringResource
    get() = CommonMainString9.upgrade_locked_chat_subtitle

public val Res.string.user_name_fallback: StringResource
    get() = CommonMainString9.user_name_fallback

public val Res.string.workspace_selector_label: StringResource
    get() = CommonMainString9.workspace_selector_label

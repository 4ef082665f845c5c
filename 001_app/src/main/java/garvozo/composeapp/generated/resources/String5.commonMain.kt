/*
 * Holds the next 40 string resources after String4, in the same three-part layout: a private
 * object of lazily built StringResource values, a function that copies them into a caller's map by
 * key, and public getters on Res.string. Each value names its own key and one byte range in the
 * shared .cvr file. Both access paths return the instance cached by the object. Most ranges
 * continue String4's run, from 12852 to 16267. The three button entries instead sit at 29481
 * through 29680 in the same file. No code here reads the file; the ranges are only recorded for
 * the library.
 */
@file:JvmName("String5_commonMainKt")
@file:OptIn(InternalResourceApi::class)

package garvozo.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * This object is separate from CommonMainString4, and its lazies are built independently. Touching
 * any entry here never builds an entry in String4, and the reverse holds too.
 */
private object CommonMainString5 {
    /**
     * String4's last range ends before 12851 (12755 + 96), so this range starts exactly one byte
     * later. It covers 12852 through 12939.
     */
    val plans_pending_cancel_success: StringResource by lazy { StringResource("string:plans_pending_cancel_success", "plans_pending_cancel_success", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 12852, 88))) }
    val plans_reactivate_nothing: StringResource by lazy { StringResource("string:plans_reactivate_nothing", "plans_reactivate_nothing", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 12941, 80))) }
    /**
     * plans_reactivate_nothing ends before 13021 (12941 + 80), yet this entry starts at 29481. It
     * and the next two form their own contiguous run: 29481 + 68 = 29549, then 29550; 29550 + 67 =
     * 29617, then 29618. Offsets therefore do not always follow declaration order. Any code or
     * edit must use each entry's own offset rather than work it out from its neighbours.
     */
    val plans_cancel_subscription_button: StringResource by lazy { StringResource("string:plans_cancel_subscription_button", "plans_cancel_subscription_button", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 29481, 68))) }
    val plans_pending_cancel_button: StringResource by lazy { StringResource("string:plans_pending_cancel_button", "plans_pending_cancel_button", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 29550, 67))) }
    /**
     * The separate run ends here: 29618 + 63 = 29681, so it covers up to byte 29680. No other
     * range in either object reaches this far.
     */
    val plans_reactivate_button: StringResource by lazy { StringResource("string:plans_reactivate_button", "plans_reactivate_button", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 29618, 63))) }
    /**
     * The main run resumes at 13022, one byte after plans_reactivate_nothing's range. The three
     * button entries above took no space from it.
     */
    val plans_reactivate_success: StringResource by lazy { StringResource("string:plans_reactivate_success", "plans_reactivate_success", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 13022, 84))) }
    val plans_view_button: StringResource by lazy { StringResource("string:plans_view_button", "plans_view_button", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 13107, 41))) }
    /**
     * At 266 bytes, this is the longest range in this object. It covers 13149 through 13414, and
     * the next entry starts at 13416.
     */
    val preflight_warning_body_crt: StringResource by lazy { StringResource("string:preflight_warning_body_crt", "preflight_warning_body_crt", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 13149, 266))) }
    val preflight_warning_body_generic: StringResource by lazy { StringResource("string:preflight_warning_body_generic", "preflight_warning_body_generic", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 13416, 206))) }
    val preflight_warning_body_snap_audio: StringResource by lazy { StringResource("string:preflight_warning_body_snap_audio", "preflight_warning_body_snap_audio", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 13623, 185))) }
    val preflight_warning_body_vulkan: StringResource by lazy { StringResource("string:preflight_warning_body_vulkan", "preflight_warning_body_vulkan", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 13809, 233))) }
    val preflight_warning_confirm: StringResource by lazy { StringResource("string:preflight_warning_confirm", "preflight_warning_confirm", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 14043, 41))) }
    val preflight_warning_title: StringResource by lazy { StringResource("string:preflight_warning_title", "preflight_warning_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 14085, 75))) }
    val premium_required_cloud: StringResource by lazy { StringResource("string:premium_required_cloud", "premium_required_cloud", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 14161, 86))) }
    val profile_credits_access_ends_in_days: StringResource by lazy { StringResource("string:profile_credits_access_ends_in_days", "profile_credits_access_ends_in_days", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 14248, 75))) }
    val profile_credits_access_ends_today: StringResource by lazy { StringResource("string:profile_credits_access_ends_today", "profile_credits_access_ends_today", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 14324, 65))) }
    val profile_credits_estimate_batch: StringResource by lazy { StringResource("string:profile_credits_estimate_batch", "profile_credits_estimate_batch", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 14390, 90))) }
    val profile_credits_estimate_docs: StringResource by lazy { StringResource("string:profile_credits_estimate_docs", "profile_credits_estimate_docs", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 14481, 69))) }
    val profile_credits_estimate_label: StringResource by lazy { StringResource("string:profile_credits_estimate_label", "profile_credits_estimate_label", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 14551, 90))) }
    val profile_credits_estimate_realtime: StringResource by lazy { StringResource("string:profile_credits_estimate_realtime", "profile_credits_estimate_realtime", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 14642, 89))) }
    val profile_credits_estimate_summaries: StringResource by lazy { StringResource("string:profile_credits_estimate_summaries", "profile_credits_estimate_summaries", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 14732, 70))) }
    val profile_credits_free_tagline: StringResource by lazy { StringResource("string:profile_credits_free_tagline", "profile_credits_free_tagline", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 14803, 128))) }
    val profile_credits_label: StringResource by lazy { StringResource("string:profile_credits_label", "profile_credits_label", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 14932, 41))) }
    /**
     * The one-byte step holds through this part of the run. 14974 + 66 = 15040, so this entry
     * covers up to 15039, and profile_credits_renews_today starts at 15041.
     */
    val profile_credits_renews_in_days: StringResource by lazy { StringResource("string:profile_credits_renews_in_days", "profile_credits_renews_in_days", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 14974, 66))) }
    val profile_credits_renews_today: StringResource by lazy { StringResource("string:profile_credits_renews_today", "profile_credits_renews_today", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15041, 52))) }
    val profile_credits_trial_ends_in_days: StringResource by lazy { StringResource("string:profile_credits_trial_ends_in_days", "profile_credits_trial_ends_in_days", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15094, 74))) }
    val profile_credits_trial_ends_today: StringResource by lazy { StringResource("string:profile_credits_trial_ends_today", "profile_credits_trial_ends_today", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15169, 64))) }
    val profile_credits_unlimited: StringResource by lazy { StringResource("string:profile_credits_unlimited", "profile_credits_unlimited", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15234, 45))) }
    val profile_credits_upgrade_title: StringResource by lazy { StringResource("string:profile_credits_upgrade_title", "profile_credits_upgrade_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15280, 57))) }
    val profile_credits_value_fmt: StringResource by lazy { StringResource("string:profile_credits_value_fmt", "profile_credits_value_fmt", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15338, 49))) }
    val profile_manage_subscription: StringResource by lazy { StringResource("string:profile_manage_subscription", "profile_manage_subscription", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15388, 63))) }
    val profile_plan_label: StringResource by lazy { StringResource("string:profile_plan_label", "profile_plan_label", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15452, 34))) }
    val profile_plan_pending_change: StringResource by lazy { StringResource("string:profile_plan_pending_change", "profile_plan_pending_change", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15487, 83))) }
    val profile_subscription_canceled: StringResource by lazy { StringResource("string:profile_subscription_canceled", "profile_subscription_canceled", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15571, 117))) }
    val profile_subscription_past_due: StringResource by lazy { StringResource("string:profile_subscription_past_due", "profile_subscription_past_due", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15689, 133))) }
    /**
     * At 33 bytes, this is the shortest range in this object. It covers 15823 through 15855, and
     * recommended_badge follows at 15857.
     */
    val profile_title: StringResource by lazy { StringResource("string:profile_title", "profile_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15823, 33))) }
    val recommended_badge: StringResource by lazy { StringResource("string:recommended_badge", "recommended_badge", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15857, 41))) }
    val record_auto_finalized_notif_message: StringResource by lazy { StringResource("string:record_auto_finalized_notif_message", "record_auto_finalized_notif_message", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 15899, 135))) }
    val record_auto_finalized_notif_title: StringResource by lazy { StringResource("string:record_auto_finalized_notif_title", "record_auto_finalized_notif_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 16035, 61))) }
    /**
     * This is the last range in the main run: 16097 + 171 = 16268, so it covers through 16267. In
     * either object, only the three button ranges start beyond it.
     */
    val record_cpu_unsupported_body: StringResource by lazy { StringResource("string:record_cpu_unsupported_body", "record_cpu_unsupported_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 16097, 171))) }
}

/**
 * Copies all 40 entries into the caller's map under their key strings. Each put replaces any value
 * already under that key and leaves other keys untouched. None of these keys matches a String4
 * key, so running both functions on one map yields 77 distinct entries whatever the order. Every
 * property is read here, so one call builds all 40 lazies.
 */
internal fun _collectCommonMainString5Resources(map: MutableMap<String, StringResource>) {
    map.put("plans_pending_cancel_success", CommonMainString5.plans_pending_cancel_success)
    map.put("plans_reactivate_nothing", CommonMainString5.plans_reactivate_nothing)
    // The button keys are put in declaration order, which breaks alphabetical order at this point.
    // A lookup by key is unaffected. Only a map that keeps insertion order would show the
    // difference.
    map.put("plans_cancel_subscription_button", CommonMainString5.plans_cancel_subscription_button)
    map.put("plans_pending_cancel_button", CommonMainString5.plans_pending_cancel_button)
    map.put("plans_reactivate_button", CommonMainString5.plans_reactivate_button)
    map.put("plans_reactivate_success", CommonMainString5.plans_reactivate_success)
    map.put("plans_view_button", CommonMainString5.plans_view_button)
    map.put("preflight_warning_body_crt", CommonMainString5.preflight_warning_body_crt)
    map.put("preflight_warning_body_generic", CommonMainString5.preflight_warning_body_generic)
    map.put("preflight_warning_body_snap_audio", CommonMainString5.preflight_warning_body_snap_audio)
    map.put("preflight_warning_body_vulkan", CommonMainString5.preflight_warning_body_vulkan)
    map.put("preflight_warning_confirm", CommonMainString5.preflight_warning_confirm)
    map.put("preflight_warning_title", CommonMainString5.preflight_warning_title)
    map.put("premium_required_cloud", CommonMainString5.premium_required_cloud)
    map.put("profile_credits_access_ends_in_days", CommonMainString5.profile_credits_access_ends_in_days)
    map.put("profile_credits_access_ends_today", CommonMainString5.profile_credits_access_ends_today)
    map.put("profile_credits_estimate_batch", CommonMainString5.profile_credits_estimate_batch)
    map.put("profile_credits_estimate_docs", CommonMainString5.profile_credits_estimate_docs)
    map.put("profile_credits_estimate_label", CommonMainString5.profile_credits_estimate_label)
    map.put("profile_credits_estimate_realtime", CommonMainString5.profile_credits_estimate_realtime)
    map.put("profile_credits_estimate_summaries", CommonMainString5.profile_credits_estimate_summaries)
    map.put("profile_credits_free_tagline", CommonMainString5.profile_credits_free_tagline)
    map.put("profile_credits_label", CommonMainString5.profile_credits_label)
    map.put("profile_credits_renews_in_days", CommonMainString5.profile_credits_renews_in_days)
    map.put("profile_credits_renews_today", CommonMainString5.profile_credits_renews_today)
    map.put("profile_credits_trial_ends_in_days", CommonMainString5.profile_credits_trial_ends_in_days)
    map.put("profile_credits_trial_ends_today", CommonMainString5.profile_credits_trial_ends_today)
    map.put("profile_credits_unlimited", CommonMainString5.profile_credits_unlimited)
    map.put("profile_credits_upgrade_title", CommonMainString5.profile_credits_upgrade_title)
    map.put("profile_credits_value_fmt", CommonMainString5.profile_credits_value_fmt)
    map.put("profile_manage_subscription", CommonMainString5.profile_manage_subscription)
    map.put("profile_plan_label", CommonMainString5.profile_plan_label)
    map.put("profile_plan_pending_change", CommonMainString5.profile_plan_pending_change)
    map.put("profile_subscription_canceled", CommonMainString5.profile_subscription_canceled)
    map.put("profile_subscription_past_due", CommonMainString5.profile_subscription_past_due)
    map.put("profile_title", CommonMainString5.profile_title)
    map.put("recommended_badge", CommonMainString5.recommended_badge)
    map.put("record_auto_finalized_notif_message", CommonMainString5.record_auto_finalized_notif_message)
    map.put("record_auto_finalized_notif_title", CommonMainString5.record_auto_finalized_notif_title)
    // Exactly 40 puts mirror the 40 properties in the same order. A property added without a put
    // here would be reachable through its getter but missing from any map this function fills.
    map.put("record_cpu_unsupported_body", CommonMainString5.record_cpu_unsupported_body)
}

/**
 * Like every getter in this object, this one reads the cached lazy value. It returns the same
 * instance the map receives, building it only if neither path has read it yet.
 */
public val Res.string.plans_pending_cancel_success: StringResource
    get() = CommonMainString5.plans_pending_cancel_success

public val Res.string.plans_reactivate_nothing: StringResource
    get() = CommonMainString5.plans_reactivate_nothing

/**
 * Callers do not see the out-of-run offset behind this entry. The getter returns the stored
 * resource just as it does for keys in the main run.
 */
public val Res.string.plans_cancel_subscription_button: StringResource
    get() = CommonMainString5.plans_cancel_subscription_button

public val Res.string.plans_pending_cancel_button: StringResource
    get() = CommonMainString5.plans_pending_cancel_button

public val Res.string.plans_reactivate_button: StringResource
    get() = CommonMainString5.plans_reactivate_button

public val Res.string.plans_reactivate_success: StringResource
    get() = CommonMainString5.plans_reactivate_success

public val Res.string.plans_view_button: StringResource
    get() = CommonMainString5.plans_view_button

public val Res.string.preflight_warning_body_crt: StringResource
    get() = CommonMainString5.preflight_warning_body_crt

public val Res.string.preflight_warning_body_generic: StringResource
    get() = CommonMainString5.preflight_warning_body_generic

public val Res.string.preflight_warning_body_snap_audio: StringResource
    get() = CommonMainString5.preflight_warning_body_snap_audio

public val Res.string.preflight_warning_body_vulkan: StringResource
    get() = CommonMainString5.preflight_warning_body_vulkan

public val Res.string.preflight_warning_confirm: StringResource
    get() = CommonMainString5.preflight_warning_confirm

public val Res.string.preflight_warning_title: StringResource
    get() = CommonMainString5.preflight_warning_title

public val Res.string.premium_required_cloud: StringResource
    get() = CommonMainString5.premium_required_cloud

public val Res.string.profile_credits_access_ends_in_days: StringResource
    get() = CommonMainString5.profile_credits_access_ends_in_days

public val Res.string.profile_credits_access_ends_today: StringResource
    get() = CommonMainString5.profile_credits_access_ends_today

public val Res.string.profile_credits_estimate_batch: StringResource
    get() = CommonMainString5.profile_credits_estimate_batch

public val Res.string.profile_credits_estimate_docs: StringResource
    get() = CommonMainString5.profile_credits_estimate_docs

public val Res.string.profile_credits_estimate_label: StringResource
    get() = CommonMainString5.profile_credits_estimate_label

public val Res.string.profile_credits_estimate_realtime: StringResource
    get() = CommonMainString5.profile_credits_estimate_realtime

public val Res.string.profile_credits_estimate_summaries: StringResource
    get() = CommonMainString5.profile_credits_estimate_summaries

public val Res.string.profile_credits_free_tagline: StringResource
    get() = CommonMainString5.profile_credits_free_tagline

public val Res.string.profile_credits_label: StringResource
    get() = CommonMainString5.profile_credits_label

public val Res.string.profile_credits_renews_in_days: StringResource
    get() = CommonMainString5.profile_credits_renews_in_days

public val Res.string.profile_credits_renews_today: StringResource
    get() = CommonMainString5.profile_credits_renews_today

public val Res.string.profile_credits_trial_ends_in_days: StringResource
    get() = CommonMainString5.profile_credits_trial_ends_in_days

public val Res.string.profile_credits_trial_ends_today: StringResource
    get() = CommonMainString5.profile_credits_trial_ends_today

public val Res.string.profile_credits_unlimited: StringResource
    get() = CommonMainString5.profile_credits_unlimited

public val Res.string.profile_credits_upgrade_title: StringResource
    get() = CommonMainString5.profile_credits_upgrade_title

public val Res.string.profile_credits_value_fmt: StringResource
    get() = CommonMainString5.profile_credits_value_fmt

public val Res.string.profile_manage_subscription: StringResource
    get() = CommonMainString5.profile_manage_subscription

public val Res.string.profile_plan_label: StringResource
    get() = CommonMainString5.profile_plan_label

public val Res.string.profile_plan_pending_change: StringResource
    get() = CommonMainString5.profile_plan_pending_change

public val Res.string.profile_subscription_canceled: StringResource
    get() = CommonMainString5.profile_subscription_canceled

public val Res.string.profile_subscription_past_due: StringResource
    get() = CommonMainString5.profile_subscription_past_due

public val Res.string.profile_title: StringResource
    get() = CommonMainString5.profile_title

public val Res.string.recommended_badge: StringResource
    get() = CommonMainString5.recommended_badge

public val Res.string.record_auto_finalized_notif_message: StringResource
    get() = CommonMainString5.record_auto_finalized_notif_message

public val Res.string.record_auto_finalized_notif_title: StringResource
    get() = CommonMainString5.record_auto_finalized_notif_title

/**
 * This is the last of the 40 getters, matching the 40 properties and 40 puts. A new resource needs
 * all three, and its getter name must not repeat any name on Res.string in this package, including
 * String4's.
 */
public val Res.string.record_cpu_unsupported_body: StringResource
    get() = CommonMainString5.record_cpu_unsupported_body

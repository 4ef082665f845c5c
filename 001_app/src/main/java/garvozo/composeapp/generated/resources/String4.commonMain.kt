/*
 * Declares 37 string resources and offers them in two ways: as typed properties on Res.string, and
 * through a function that copies key-to-resource pairs into a map the caller supplies. Each entry
 * lazily builds a StringResource whose only ResourceItem records a path, an offset and a length
 * inside one shared .cvr file. The string text itself never appears in this code; only its
 * location does. A private object owns the lazy values, so the map filler and the getters hand
 * back the same instance for a given key. The ranges here run from 10230 up to 12851, and String5
 * continues at 12852.
 */
@file:JvmName("String4_commonMainKt")
@file:OptIn(InternalResourceApi::class)

package garvozo.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Being private, this object can be reached only through the collect function and the getters in
 * this file. The object is set up on first touch, but each property stays unbuilt until it is
 * read, because of by lazy. If a lazy initializer threw, no value would be stored and the next
 * read would run it again.
 */
private object CommonMainString4 {
    /**
     * Every entry has this shape. The id is "string:" plus the key, the key matches the property
     * name, and the one ResourceItem holds an empty qualifier set, the .cvr path, an offset and a
     * length. Offset 10230 with length 42 covers bytes 10230 through 10271. With no mode argument,
     * by lazy is synchronized, so two threads reading at once for the first time still end up with
     * one instance.
     */
    val label_keyword_list: StringResource by lazy { StringResource("string:label_keyword_list", "label_keyword_list", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10230, 42))) }
    /**
     * This range starts at 10273, while the previous one ends before 10272 (10230 + 42 = 10272),
     * so exactly one byte lies between them. That one-byte step holds for every neighbouring pair
     * in this object. If any earlier length in the .cvr file changes, every later offset here must
     * shift by the same amount.
     */
    val label_local_model: StringResource by lazy { StringResource("string:label_local_model", "label_local_model", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10273, 41))) }
    val label_model_selection: StringResource by lazy { StringResource("string:label_model_selection", "label_model_selection", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10315, 57))) }
    val label_recommended: StringResource by lazy { StringResource("string:label_recommended", "label_recommended", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10373, 41))) }
    val link_copied_to_clipboard: StringResource by lazy { StringResource("string:link_copied_to_clipboard", "link_copied_to_clipboard", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10415, 68))) }
    val localkey_banner_dismiss: StringResource by lazy { StringResource("string:localkey_banner_dismiss", "localkey_banner_dismiss", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10484, 43))) }
    val markdown_editor_placeholder: StringResource by lazy { StringResource("string:markdown_editor_placeholder", "markdown_editor_placeholder", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10528, 59))) }
    val mic_test_btn_close: StringResource by lazy { StringResource("string:mic_test_btn_close", "mic_test_btn_close", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10588, 34))) }
    val mic_test_btn_retry: StringResource by lazy { StringResource("string:mic_test_btn_retry", "mic_test_btn_retry", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10623, 38))) }
    val mic_test_btn_start: StringResource by lazy { StringResource("string:mic_test_btn_start", "mic_test_btn_start", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10662, 42))) }
    val mic_test_btn_yes: StringResource by lazy { StringResource("string:mic_test_btn_yes", "mic_test_btn_yes", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10705, 44))) }
    val model_delete_action: StringResource by lazy { StringResource("string:model_delete_action", "model_delete_action", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10750, 43))) }
    /**
     * Offsets rise in declaration order, and declaration order is alphabetical by key. For
     * example, model_delete_action ends at 10750 + 43 = 10793, and this entry begins at 10794.
     */
    val nav_history: StringResource by lazy { StringResource("string:nav_history", "nav_history", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10794, 31))) }
    val nav_keywords: StringResource by lazy { StringResource("string:nav_keywords", "nav_keywords", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10826, 32))) }
    /**
     * At 26 bytes, this is the shortest range in this object, tied with placeholder_na. It covers
     * 10859 through 10884, and nav_settings starts at 10886.
     */
    val nav_record: StringResource by lazy { StringResource("string:nav_record", "nav_record", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10859, 26))) }
    val nav_settings: StringResource by lazy { StringResource("string:nav_settings", "nav_settings", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10886, 32))) }
    val nav_update_available: StringResource by lazy { StringResource("string:nav_update_available", "nav_update_available", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10919, 56))) }
    val notification_content_speaker: StringResource by lazy { StringResource("string:notification_content_speaker", "notification_content_speaker", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 10976, 52))) }
    val notification_content_text: StringResource by lazy { StringResource("string:notification_content_text", "notification_content_text", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 11029, 41))) }
    val notification_keyword_title: StringResource by lazy { StringResource("string:notification_keyword_title", "notification_keyword_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 11071, 58))) }
    val notification_message_base: StringResource by lazy { StringResource("string:notification_message_base", "notification_message_base", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 11130, 69))) }
    /**
     * At 141 bytes, this is the longest range in this object. It covers 11200 through 11340, and
     * the next entry starts at 11342.
     */
    val notification_slow_message: StringResource by lazy { StringResource("string:notification_slow_message", "notification_slow_message", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 11200, 141))) }
    val notification_slow_title: StringResource by lazy { StringResource("string:notification_slow_title", "notification_slow_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 11342, 55))) }
    val placeholder_na: StringResource by lazy { StringResource("string:placeholder_na", "placeholder_na", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 11398, 26))) }
    val plans_cancel_subscription_error_no_sub: StringResource by lazy { StringResource("string:plans_cancel_subscription_error_no_sub", "plans_cancel_subscription_error_no_sub", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 11425, 110))) }
    val plans_cancel_subscription_error_not_billable: StringResource by lazy { StringResource("string:plans_cancel_subscription_error_not_billable", "plans_cancel_subscription_error_not_billable", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 11536, 120))) }
    val plans_cancel_subscription_success: StringResource by lazy { StringResource("string:plans_cancel_subscription_success", "plans_cancel_subscription_success", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 11657, 89))) }
    val plans_cancel_subscription_success_dated: StringResource by lazy { StringResource("string:plans_cancel_subscription_success_dated", "plans_cancel_subscription_success_dated", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 11747, 139))) }
    val plans_change_error_generic: StringResource by lazy { StringResource("string:plans_change_error_generic", "plans_change_error_generic", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 11887, 106))) }
    val plans_change_error_no_subscription: StringResource by lazy { StringResource("string:plans_change_error_no_subscription", "plans_change_error_no_subscription", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 11994, 106))) }
    val plans_change_error_not_billable: StringResource by lazy { StringResource("string:plans_change_error_not_billable", "plans_change_error_not_billable", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 12101, 103))) }
    val plans_change_error_same_plan: StringResource by lazy { StringResource("string:plans_change_error_same_plan", "plans_change_error_same_plan", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 12205, 76))) }
    val plans_checkout_error_account_conflict: StringResource by lazy { StringResource("string:plans_checkout_error_account_conflict", "plans_checkout_error_account_conflict", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 12282, 133))) }
    val plans_checkout_error_already_subscribed: StringResource by lazy { StringResource("string:plans_checkout_error_already_subscribed", "plans_checkout_error_already_subscribed", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 12416, 103))) }
    val plans_checkout_error_email_required: StringResource by lazy { StringResource("string:plans_checkout_error_email_required", "plans_checkout_error_email_required", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 12520, 119))) }
    val plans_pending_cancel_error: StringResource by lazy { StringResource("string:plans_pending_cancel_error", "plans_pending_cancel_error", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 12640, 114))) }
    /**
     * This is the last range here: 12755 + 96 = 12851. String5 starts at 12852 with the same path,
     * so the one-byte step carries on across both objects.
     */
    val plans_pending_cancel_nothing: StringResource by lazy { StringResource("string:plans_pending_cancel_nothing", "plans_pending_cancel_nothing", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 12755, 96))) }
}

/**
 * Copies all 37 entries into the caller's map, keyed by the same strings passed as each
 * StringResource's key. Each put replaces whatever was stored under that key and leaves other keys
 * alone. Calling the function twice therefore still leaves one entry per key. Because every
 * property is read here, one call forces all 37 lazies, and later reads cost nothing.
 */
internal fun _collectCommonMainString4Resources(map: MutableMap<String, StringResource>) {
    // The map key is written out separately from the key inside the StringResource. Renaming one
    // without the other would make a string lookup find a resource whose own key differs.
    map.put("label_keyword_list", CommonMainString4.label_keyword_list)
    map.put("label_local_model", CommonMainString4.label_local_model)
    map.put("label_model_selection", CommonMainString4.label_model_selection)
    map.put("label_recommended", CommonMainString4.label_recommended)
    map.put("link_copied_to_clipboard", CommonMainString4.link_copied_to_clipboard)
    map.put("localkey_banner_dismiss", CommonMainString4.localkey_banner_dismiss)
    map.put("markdown_editor_placeholder", CommonMainString4.markdown_editor_placeholder)
    map.put("mic_test_btn_close", CommonMainString4.mic_test_btn_close)
    map.put("mic_test_btn_retry", CommonMainString4.mic_test_btn_retry)
    map.put("mic_test_btn_start", CommonMainString4.mic_test_btn_start)
    map.put("mic_test_btn_yes", CommonMainString4.mic_test_btn_yes)
    map.put("model_delete_action", CommonMainString4.model_delete_action)
    map.put("nav_history", CommonMainString4.nav_history)
    map.put("nav_keywords", CommonMainString4.nav_keywords)
    map.put("nav_record", CommonMainString4.nav_record)
    map.put("nav_settings", CommonMainString4.nav_settings)
    map.put("nav_update_available", CommonMainString4.nav_update_available)
    map.put("notification_content_speaker", CommonMainString4.notification_content_speaker)
    map.put("notification_content_text", CommonMainString4.notification_content_text)
    map.put("notification_keyword_title", CommonMainString4.notification_keyword_title)
    map.put("notification_message_base", CommonMainString4.notification_message_base)
    map.put("notification_slow_message", CommonMainString4.notification_slow_message)
    map.put("notification_slow_title", CommonMainString4.notification_slow_title)
    map.put("placeholder_na", CommonMainString4.placeholder_na)
    map.put("plans_cancel_subscription_error_no_sub", CommonMainString4.plans_cancel_subscription_error_no_sub)
    map.put("plans_cancel_subscription_error_not_billable", CommonMainString4.plans_cancel_subscription_error_not_billable)
    map.put("plans_cancel_subscription_success", CommonMainString4.plans_cancel_subscription_success)
    map.put("plans_cancel_subscription_success_dated", CommonMainString4.plans_cancel_subscription_success_dated)
    map.put("plans_change_error_generic", CommonMainString4.plans_change_error_generic)
    map.put("plans_change_error_no_subscription", CommonMainString4.plans_change_error_no_subscription)
    map.put("plans_change_error_not_billable", CommonMainString4.plans_change_error_not_billable)
    map.put("plans_change_error_same_plan", CommonMainString4.plans_change_error_same_plan)
    map.put("plans_checkout_error_account_conflict", CommonMainString4.plans_checkout_error_account_conflict)
    map.put("plans_checkout_error_already_subscribed", CommonMainString4.plans_checkout_error_already_subscribed)
    map.put("plans_checkout_error_email_required", CommonMainString4.plans_checkout_error_email_required)
    map.put("plans_pending_cancel_error", CommonMainString4.plans_pending_cancel_error)
    // The puts follow the object's declaration order one for one, 37 of them, so each property is
    // registered exactly once. Adding an entry takes three matching edits: a property, a put here
    // and a getter below.
    map.put("plans_pending_cancel_nothing", CommonMainString4.plans_pending_cancel_nothing)
}

/**
 * Each getter only reads the object's lazy property. It builds the resource on the first read from
 * either path and afterwards returns the same instance the map holds. These public getters give
 * compile-time access by name, while the map gives access by string key.
 */
public val Res.string.label_keyword_list: StringResource
    get() = CommonMainString4.label_keyword_list

public val Res.string.label_local_model: StringResource
    get() = CommonMainString4.label_local_model

public val Res.string.label_model_selection: StringResource
    get() = CommonMainString4.label_model_selection

public val Res.string.label_recommended: StringResource
    get() = CommonMainString4.label_recommended

public val Res.string.link_copied_to_clipboard: StringResource
    get() = CommonMainString4.link_copied_to_clipboard

public val Res.string.localkey_banner_dismiss: StringResource
    get() = CommonMainString4.localkey_banner_dismiss

public val Res.string.markdown_editor_placeholder: StringResource
    get() = CommonMainString4.markdown_editor_placeholder

public val Res.string.mic_test_btn_close: StringResource
    get() = CommonMainString4.mic_test_btn_close

public val Res.string.mic_test_btn_retry: StringResource
    get() = CommonMainString4.mic_test_btn_retry

public val Res.string.mic_test_btn_start: StringResource
    get() = CommonMainString4.mic_test_btn_start

public val Res.string.mic_test_btn_yes: StringResource
    get() = CommonMainString4.mic_test_btn_yes

public val Res.string.model_delete_action: StringResource
    get() = CommonMainString4.model_delete_action

public val Res.string.nav_history: StringResource
    get() = CommonMainString4.nav_history

public val Res.string.nav_keywords: StringResource
    get() = CommonMainString4.nav_keywords

public val Res.string.nav_record: StringResource
    get() = CommonMainString4.nav_record

public val Res.string.nav_settings: StringResource
    get() = CommonMainString4.nav_settings

public val Res.string.nav_update_available: StringResource
    get() = CommonMainString4.nav_update_available

public val Res.string.notification_content_speaker: StringResource
    get() = CommonMainString4.notification_content_speaker

public val Res.string.notification_content_text: StringResource
    get() = CommonMainString4.notification_content_text

public val Res.string.notification_keyword_title: StringResource
    get() = CommonMainString4.notification_keyword_title

public val Res.string.notification_message_base: StringResource
    get() = CommonMainString4.notification_message_base

public val Res.string.notification_slow_message: StringResource
    get() = CommonMainString4.notification_slow_message

public val Res.string.notification_slow_title: StringResource
    get() = CommonMainString4.notification_slow_title

public val Res.string.placeholder_na: StringResource
    get() = CommonMainString4.placeholder_na

/**
 * An extension property's name must be unique for the Res.string receiver within this package, or
 * the declarations clash. For that reason none of these names appears again in String5.
 */
public val Res.string.plans_cancel_subscription_error_no_sub: StringResource
    get() = CommonMainString4.plans_cancel_subscription_error_no_sub

public val Res.string.plans_cancel_subscription_error_not_billable: StringResource
    get() = CommonMainString4.plans_cancel_subscription_error_not_billable

public val Res.string.plans_cancel_subscription_success: StringResource
    get() = CommonMainString4.plans_cancel_subscription_success

public val Res.string.plans_cancel_subscription_success_dated: StringResource
    get() = CommonMainString4.plans_cancel_subscription_success_dated

public val Res.string.plans_change_error_generic: StringResource
    get() = CommonMainString4.plans_change_error_generic

public val Res.string.plans_change_error_no_subscription: StringResource
    get() = CommonMainString4.plans_change_error_no_subscription

public val Res.string.plans_change_error_not_billable: StringResource
    get() = CommonMainString4.plans_change_error_not_billable

public val Res.string.plans_change_error_same_plan: StringResource
    get() = CommonMainString4.plans_change_error_same_plan

public val Res.string.plans_checkout_error_account_conflict: StringResource
    get() = CommonMainString4.plans_checkout_error_account_conflict

public val Res.string.plans_checkout_error_already_subscribed: StringResource
    get() = CommonMainString4.plans_checkout_error_already_subscribed

public val Res.string.plans_checkout_error_email_required: StringResource
    get() = CommonMainString4.plans_checkout_error_email_required

public val Res.string.plans_pending_cancel_error: StringResource
    get() = CommonMainString4.plans_pending_cancel_error

/**
 * This is the last of the 37 getters, one for each property and each named after its key. Nothing
 * enforces that naming; only the matching edits described at the collect function keep the
 * getters, the map keys and the resource keys aligned.
 */
public val Res.string.plans_pending_cancel_nothing: StringResource
    get() = CommonMainString4.plans_pending_cancel_nothing

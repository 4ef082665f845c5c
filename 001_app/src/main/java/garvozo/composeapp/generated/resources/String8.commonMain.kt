/*
 * Registers 51 string keys as lazily built StringResource handles that point at byte ranges in the
 * shared strings.commonMain.cvr file, and offers them two ways. A private object holds one lazy
 * property per key. Public extension properties on Res.string forward to those properties for
 * typed access, and an internal collector copies each one into a caller's map for lookup by name.
 * No text is read here: each handle records only an id, a key and a location, which the Compose
 * resources runtime reads later. JvmName fixes the JVM class that holds the top-level getters.
 * OptIn is needed because ResourceItem and this constructor are internal resource API.
 */
@file:JvmName("String8_commonMainKt")
@file:OptIn(InternalResourceApi::class)

package garvozo.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Private, so the Res.string getters and the collector are the only ways in. As a Kotlin object it
 * is created once, when any member is first touched, yet each StringResource is built only when
 * its own property is first read. Properties run in alphabetical key order, and the collector and
 * the getters keep the same order, which makes a missing or extra key easy to spot when comparing
 * the three lists.
 */
private object CommonMainString8 {
    /**
     * The arguments are the id, which is the key with a "string:" prefix, then the key itself,
     * then a set holding one ResourceItem. That item carries an empty qualifier set, the file
     * path, a byte offset and a byte length. With no qualifiers and no other item there is nothing
     * to choose between, so this range is used whatever the locale or theme. Worked numbers: this
     * text covers bytes 22090 up to, but not including, 22090 + 121 = 22211.
     */
    val template_adr_desc: StringResource by lazy { StringResource("string:template_adr_desc", "template_adr_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 22090, 121))) }
    /**
     * Ranges in this object follow key order with a one-byte step between them. The entry above
     * ends at 22211 and this one starts at 22212; it ends at 22212 + 65 = 22277, and the next
     * starts at 22278. Offset and length index the .cvr file directly, so they are correct only
     * for that exact file. Editing one length by hand without moving every later offset would make
     * reads overlap or cut text short.
     */
    val template_adr_name: StringResource by lazy { StringResource("string:template_adr_name", "template_adr_name", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 22212, 65))) }
    /**
     * A by lazy delegate with no mode given is synchronized. If two threads read this property for
     * the first time together, only one StringResource is built and both threads get it. Later
     * reads return the stored value without running the initializer again.
     */
    val template_ai_context_desc: StringResource by lazy { StringResource("string:template_ai_context_desc", "template_ai_context_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 22278, 128))) }
    val template_ai_context_name: StringResource by lazy { StringResource("string:template_ai_context_name", "template_ai_context_name", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 22407, 48))) }
    val template_email_desc: StringResource by lazy { StringResource("string:template_email_desc", "template_email_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 22456, 111))) }
    val template_email_name: StringResource by lazy { StringResource("string:template_email_name", "template_email_name", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 22568, 47))) }
    val template_minutes_desc: StringResource by lazy { StringResource("string:template_minutes_desc", "template_minutes_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 22616, 109))) }
    val template_minutes_name: StringResource by lazy { StringResource("string:template_minutes_name", "template_minutes_name", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 22726, 49))) }
    val template_prd_desc: StringResource by lazy { StringResource("string:template_prd_desc", "template_prd_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 22776, 101))) }
    val template_prd_name: StringResource by lazy { StringResource("string:template_prd_name", "template_prd_name", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 22878, 61))) }
    val template_sprint_planning_desc: StringResource by lazy { StringResource("string:template_sprint_planning_desc", "template_sprint_planning_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 22940, 113))) }
    val template_sprint_planning_name: StringResource by lazy { StringResource("string:template_sprint_planning_name", "template_sprint_planning_name", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 23054, 57))) }
    val template_status_report_desc: StringResource by lazy { StringResource("string:template_status_report_desc", "template_status_report_desc", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 23112, 99))) }
    val template_status_report_name: StringResource by lazy { StringResource("string:template_status_report_name", "template_status_report_name", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 23212, 55))) }
    /**
     * Offsets jump here. The entry above ends at 23212 + 55 = 23267, while this one starts at
     * 24300, so the 1033 bytes between them are covered by no range in this object. Across such a
     * gap an offset cannot be worked out from its neighbour. From here the one-byte step resumes:
     * 24300 + 81 = 24381, and the next entry starts at 24382.
     */
    val tour_history_filters_body: StringResource by lazy { StringResource("string:tour_history_filters_body", "tour_history_filters_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 24300, 81))) }
    val tour_history_filters_title: StringResource by lazy { StringResource("string:tour_history_filters_title", "tour_history_filters_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 24382, 46))) }
    val tour_history_preview_body: StringResource by lazy { StringResource("string:tour_history_preview_body", "tour_history_preview_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 24429, 93))) }
    val tour_history_preview_title: StringResource by lazy { StringResource("string:tour_history_preview_title", "tour_history_preview_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 24523, 46))) }
    val tour_history_search_body: StringResource by lazy { StringResource("string:tour_history_search_body", "tour_history_search_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 24570, 88))) }
    val tour_history_search_title: StringResource by lazy { StringResource("string:tour_history_search_title", "tour_history_search_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 24659, 41))) }
    val tour_history_session_body: StringResource by lazy { StringResource("string:tour_history_session_body", "tour_history_session_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 24701, 121))) }
    val tour_history_session_title: StringResource by lazy { StringResource("string:tour_history_session_title", "tour_history_session_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 24823, 54))) }
    val tour_paid_keywords_body: StringResource by lazy { StringResource("string:tour_paid_keywords_body", "tour_paid_keywords_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 24878, 135))) }
    val tour_paid_keywords_title: StringResource by lazy { StringResource("string:tour_paid_keywords_title", "tour_paid_keywords_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 25014, 44))) }
    /**
     * This is the largest length in this object, 152 bytes. It runs from 25059 up to 25211, and
     * the title after it starts at 25212.
     */
    val tour_paid_workspace_body: StringResource by lazy { StringResource("string:tour_paid_workspace_body", "tour_paid_workspace_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 25059, 152))) }
    val tour_paid_workspace_title: StringResource by lazy { StringResource("string:tour_paid_workspace_title", "tour_paid_workspace_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 25212, 49))) }
    /**
     * Short texts keep the same layout: 25262 + 33 = 25295, and tour_record_credits_body starts at
     * 25296. Offset and length are positions in the file, so they say nothing exact about the
     * length of the text shown to the user.
     */
    val tour_previous: StringResource by lazy { StringResource("string:tour_previous", "tour_previous", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 25262, 33))) }
    val tour_record_credits_body: StringResource by lazy { StringResource("string:tour_record_credits_body", "tour_record_credits_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 25296, 104))) }
    val tour_record_credits_title: StringResource by lazy { StringResource("string:tour_record_credits_title", "tour_record_credits_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 25401, 45))) }
    val tour_record_history_body: StringResource by lazy { StringResource("string:tour_record_history_body", "tour_record_history_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 25447, 124))) }
    val tour_record_history_title: StringResource by lazy { StringResource("string:tour_record_history_title", "tour_record_history_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 25572, 45))) }
    val tour_record_mode_body: StringResource by lazy { StringResource("string:tour_record_mode_body", "tour_record_mode_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 25618, 121))) }
    val tour_record_mode_title: StringResource by lazy { StringResource("string:tour_record_mode_title", "tour_record_mode_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 25740, 50))) }
    val tour_record_realtime_body: StringResource by lazy { StringResource("string:tour_record_realtime_body", "tour_record_realtime_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 25791, 133))) }
    val tour_record_realtime_title: StringResource by lazy { StringResource("string:tour_record_realtime_title", "tour_record_realtime_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 25925, 58))) }
    val tour_record_rec_body: StringResource by lazy { StringResource("string:tour_record_rec_body", "tour_record_rec_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 25984, 100))) }
    val tour_record_rec_title: StringResource by lazy { StringResource("string:tour_record_rec_title", "tour_record_rec_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26085, 37))) }
    val tour_record_source_body: StringResource by lazy { StringResource("string:tour_record_source_body", "tour_record_source_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26123, 127))) }
    val tour_record_source_title: StringResource by lazy { StringResource("string:tour_record_source_title", "tour_record_source_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26251, 48))) }
    val tour_record_summary_body: StringResource by lazy { StringResource("string:tour_record_summary_body", "tour_record_summary_body", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26300, 108))) }
    val tour_record_summary_title: StringResource by lazy { StringResource("string:tour_record_summary_title", "tour_record_summary_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26409, 45))) }
    /**
     * This is the smallest length in this object, 29 bytes. It covers 26455 through 26483, and the
     * next range begins at 26485.
     */
    val tour_skip: StringResource by lazy { StringResource("string:tour_skip", "tour_skip", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26455, 29))) }
    /**
     * This is the only key here starting with transcription_, and it sits between the tour_ and
     * trial_ groups purely through alphabetical order. Its range, 26485 up to 26621, continues the
     * same one-byte-step sequence.
     */
    val transcription_diarization_disclaimer: StringResource by lazy { StringResource("string:transcription_diarization_disclaimer", "transcription_diarization_disclaimer", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26485, 136))) }
    val trial_activated_subtitle: StringResource by lazy { StringResource("string:trial_activated_subtitle", "trial_activated_subtitle", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26622, 68))) }
    val trial_activated_title: StringResource by lazy { StringResource("string:trial_activated_title", "trial_activated_title", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26691, 57))) }
    val trial_guest_cta: StringResource by lazy { StringResource("string:trial_guest_cta", "trial_guest_cta", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26749, 59))) }
    val trial_offer_accept: StringResource by lazy { StringResource("string:trial_offer_accept", "trial_offer_accept", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26809, 62))) }
    val trial_offer_activating: StringResource by lazy { StringResource("string:trial_offer_activating", "trial_offer_activating", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26872, 50))) }
    val trial_offer_decline: StringResource by lazy { StringResource("string:trial_offer_decline", "trial_offer_decline", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26923, 39))) }
    val trial_offer_error: StringResource by lazy { StringResource("string:trial_offer_error", "trial_offer_error", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 26963, 89))) }
    /**
     * This is the last and highest range: 27053 + 104 = 27157 is the first byte past it. No entry
     * in this object reads beyond byte 27156 of the file.
     */
    val trial_offer_subtitle: StringResource by lazy { StringResource("string:trial_offer_subtitle", "trial_offer_subtitle", setOf(ResourceItem(setOf(), "composeResources/garvozo.composeapp.generated.resources/values/strings.commonMain.cvr", 27053, 104))) }
}

/**
 * Copies all 51 entries into the given map under their plain keys, without the "string:" prefix,
 * so a caller can look a resource up by name at run time. Reading each property here forces its
 * lazy initializer, so after one call every StringResource of this object exists. MutableMap.put
 * replaces any value already stored under the same key, so if several collectors fill one map, the
 * last one called wins for a shared key. Within this function every key is distinct. Nothing is
 * removed, so entries already in the map for other keys are left as they are.
 */
internal fun _collectCommonMainString8Resources(map: MutableMap<String, StringResource>) {
    // The map key is written out again rather than read from the resource. It must stay identical
    // to the key passed to the StringResource constructor above, or name lookup and typed access
    // stop agreeing.
    map.put("template_adr_desc", CommonMainString8.template_adr_desc)
    map.put("template_adr_name", CommonMainString8.template_adr_name)
    map.put("template_ai_context_desc", CommonMainString8.template_ai_context_desc)
    map.put("template_ai_context_name", CommonMainString8.template_ai_context_name)
    map.put("template_email_desc", CommonMainString8.template_email_desc)
    map.put("template_email_name", CommonMainString8.template_email_name)
    map.put("template_minutes_desc", CommonMainString8.template_minutes_desc)
    map.put("template_minutes_name", CommonMainString8.template_minutes_name)
    map.put("template_prd_desc", CommonMainString8.template_prd_desc)
    map.put("template_prd_name", CommonMainString8.template_prd_name)
    map.put("template_sprint_planning_desc", CommonMainString8.template_sprint_planning_desc)
    map.put("template_sprint_planning_name", CommonMainString8.template_sprint_planning_name)
    map.put("template_status_report_desc", CommonMainString8.template_status_report_desc)
    map.put("template_status_report_name", CommonMainString8.template_status_report_name)
    map.put("tour_history_filters_body", CommonMainString8.tour_history_filters_body)
    map.put("tour_history_filters_title", CommonMainString8.tour_history_filters_title)
    map.put("tour_history_preview_body", CommonMainString8.tour_history_preview_body)
    map.put("tour_history_preview_title", CommonMainString8.tour_history_preview_title)
    map.put("tour_history_search_body", CommonMainString8.tour_history_search_body)
    map.put("tour_history_search_title", CommonMainString8.tour_history_search_title)
    map.put("tour_history_session_body", CommonMainString8.tour_history_session_body)
    map.put("tour_history_session_title", CommonMainString8.tour_history_session_title)
    map.put("tour_paid_keywords_body", CommonMainString8.tour_paid_keywords_body)
    map.put("tour_paid_keywords_title", CommonMainString8.tour_paid_keywords_title)
    map.put("tour_paid_workspace_body", CommonMainString8.tour_paid_workspace_body)
    map.put("tour_paid_workspace_title", CommonMainString8.tour_paid_workspace_title)
    map.put("tour_previous", CommonMainString8.tour_previous)
    map.put("tour_record_credits_body", CommonMainString8.tour_record_credits_body)
    map.put("tour_record_credits_title", CommonMainString8.tour_record_credits_title)
    map.put("tour_record_history_body", CommonMainString8.tour_record_history_body)
    map.put("tour_record_history_title", CommonMainString8.tour_record_history_title)
    map.put("tour_record_mode_body", CommonMainString8.tour_record_mode_body)
    map.put("tour_record_mode_title", CommonMainString8.tour_record_mode_title)
    map.put("tour_record_realtime_body", CommonMainString8.tour_record_realtime_body)
    map.put("tour_record_realtime_title", CommonMainString8.tour_record_realtime_title)
    map.put("tour_record_rec_body", CommonMainString8.tour_record_rec_body)
    map.put("tour_record_rec_title", CommonMainString8.tour_record_rec_title)
    map.put("tour_record_source_body", CommonMainString8.tour_record_source_body)
    map.put("tour_record_source_title", CommonMainString8.tour_record_source_title)
    map.put("tour_record_summary_body", CommonMainString8.tour_record_summary_body)
    map.put("tour_record_summary_title", CommonMainString8.tour_record_summary_title)
    map.put("tour_skip", CommonMainString8.tour_skip)
    map.put("transcription_diarization_disclaimer", CommonMainString8.transcription_diarization_disclaimer)
    map.put("trial_activated_subtitle", CommonMainString8.trial_activated_subtitle)
    map.put("trial_activated_title", CommonMainString8.trial_activated_title)
    map.put("trial_guest_cta", CommonMainString8.trial_guest_cta)
    map.put("trial_offer_accept", CommonMainString8.trial_offer_accept)
    map.put("trial_offer_activating", CommonMainString8.trial_offer_activating)
    map.put("trial_offer_decline", CommonMainString8.trial_offer_decline)
    map.put("trial_offer_error", CommonMainString8.trial_offer_error)
    // All 51 keys passed in this function differ, so the order of these calls does not change the
    // final map contents.
    map.put("trial_offer_subtitle", CommonMainString8.trial_offer_subtitle)
}

/**
 * Each typed accessor is an extension property on Res.string with a getter and no backing field.
 * Every read goes back to the object property and returns the one cached instance, the same object
 * the collector stores. Because of the JvmName above, Java code reaches these as static getters on
 * String8_commonMainKt that take the Res.string instance as a parameter.
 */
public val Res.string.template_adr_desc: StringResource
    get() = CommonMainString8.template_adr_desc

public val Res.string.template_adr_name: StringResource
    get() = CommonMainString8.template_adr_name

public val Res.string.template_ai_context_desc: StringResource
    get() = CommonMainString8.template_ai_context_desc

public val Res.string.template_ai_context_name: StringResource
    get() = CommonMainString8.template_ai_context_name

public val Res.string.template_email_desc: StringResource
    get() = CommonMainString8.template_email_desc

public val Res.string.template_email_name: StringResource
    get() = CommonMainString8.template_email_name

public val Res.string.template_minutes_desc: StringResource
    get() = CommonMainString8.template_minutes_desc

public val Res.string.template_minutes_name: StringResource
    get() = CommonMainString8.template_minutes_name

public val Res.string.template_prd_desc: StringResource
    get() = CommonMainString8.template_prd_desc

public val Res.string.template_prd_name: StringResource
    get() = CommonMainString8.template_prd_name

public val Res.string.template_sprint_planning_desc: StringResource
    get() = CommonMainString8.template_sprint_planning_desc

public val Res.string.template_sprint_planning_name: StringResource
    get() = CommonMainString8.template_sprint_planning_name

public val Res.string.template_status_report_desc: StringResource
    get() = CommonMainString8.template_status_report_desc

public val Res.string.template_status_report_name: StringResource
    get() = CommonMainString8.template_status_report_name

/**
 * Reading any one of these getters builds only the StringResource behind it. The others stay
 * unbuilt until they are read here or through the collector, which reads all of them at once.
 */
public val Res.string.tour_history_filters_body: StringResource
    get() = CommonMainString8.tour_history_filters_body

public val Res.string.tour_history_filters_title: StringResource
    get() = CommonMainString8.tour_history_filters_title

public val Res.string.tour_history_preview_body: StringResource
    get() = CommonMainString8.tour_history_preview_body

public val Res.string.tour_history_preview_title: StringResource
    get() = CommonMainString8.tour_history_preview_title

public val Res.string.tour_history_search_body: StringResource
    get() = CommonMainString8.tour_history_search_body

public val Res.string.tour_history_search_title: StringResource
    get() = CommonMainString8.tour_history_search_title

public val Res.string.tour_history_session_body: StringResource
    get() = CommonMainString8.tour_history_session_body

public val Res.string.tour_history_session_title: StringResource
    get() = CommonMainString8.tour_history_session_title

public val Res.string.tour_paid_keywords_body: StringResource
    get() = CommonMainString8.tour_paid_keywords_body

public val Res.string.tour_paid_keywords_title: StringResource
    get() = CommonMainString8.tour_paid_keywords_title

public val Res.string.tour_paid_workspace_body: StringResource
    get() = CommonMainString8.tour_paid_workspace_body

public val Res.string.tour_paid_workspace_title: StringResource
    get() = CommonMainString8.tour_paid_workspace_title

/**
 * The returned value is the same instance the collector stores under "tour_previous", so identity
 * and equality checks between the two routes agree.
 */
public val Res.string.tour_previous: StringResource
    get() = CommonMainString8.tour_previous

public val Res.string.tour_record_credits_body: StringResource
    get() = CommonMainString8.tour_record_credits_body

public val Res.string.tour_record_credits_title: StringResource
    get() = CommonMainString8.tour_record_credits_title

public val Res.string.tour_record_history_body: StringResource
    get() = CommonMainString8.tour_record_history_body

public val Res.string.tour_record_history_title: StringResource
    get() = CommonMainString8.tour_record_history_title

public val Res.string.tour_record_mode_body: StringResource
    get() = CommonMainString8.tour_record_mode_body

public val Res.string.tour_record_mode_title: StringResource
    get() = CommonMainString8.tour_record_mode_title

public val Res.string.tour_record_realtime_body: StringResource
    get() = CommonMainString8.tour_record_realtime_body

public val Res.string.tour_record_realtime_title: StringResource
    get() = CommonMainString8.tour_record_realtime_title

public val Res.string.tour_record_rec_body: StringResource
    get() = CommonMainString8.tour_record_rec_body

public val Res.string.tour_record_rec_title: StringResource
    get() = CommonMainString8.tour_record_rec_title

public val Res.string.tour_record_source_body: StringResource
    get() = CommonMainString8.tour_record_source_body

public val Res.string.tour_record_source_title: StringResource
    get() = CommonMainString8.tour_record_source_title

public val Res.string.tour_record_summary_body: StringResource
    get() = CommonMainString8.tour_record_summary_body

public val Res.string.tour_record_summary_title: StringResource
    get() = CommonMainString8.tour_record_summary_title

/**
 * Getters have no setter and keep no state of their own. Any change to a resource's location has
 * to be made in the object property, and every route then picks it up.
 */
public val Res.string.tour_skip: StringResource
    get() = CommonMainString8.tour_skip

/**
 * The getter never uses its Res.string receiver; the receiver only scopes the name so that call
 * sites read Res.string followed by the key.
 */
public val Res.string.transcription_diarization_disclaimer: StringResource
    get() = CommonMainString8.transcription_diarization_disclaimer

public val Res.string.trial_activated_subtitle: StringResource
    get() = CommonMainString8.trial_activated_subtitle

public val Res.string.trial_activated_title: StringResource
    get() = CommonMainString8.trial_activated_title

public val Res.string.trial_guest_cta: StringResource
    get() = CommonMainString8.trial_guest_cta

public val Res.string.trial_offer_accept: StringResource
    get() = CommonMainString8.trial_offer_accept

public val Res.string.trial_offer_activating: StringResource
    get() = CommonMainString8.trial_offer_activating

public val Res.string.trial_offer_decline: StringResource
    get() = CommonMainString8.trial_offer_decline

public val Res.string.trial_offer_error: StringResource
    get() = CommonMainString8.trial_offer_error

/**
 * This is the last getter. Together with the collector, the getters cover each of the 51 object
 * properties exactly once, so adding a key means adding a property, a put line and a getter in
 * step.
 */
public val Res.string.trial_offer_subtitle: StringResource
    get() = CommonMainString8.trial_offer_subtitle

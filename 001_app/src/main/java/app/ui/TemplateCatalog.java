/*
 * Builds a fixed list of seven DocumentTemplate values once when the class loads and returns that
 * same list on every call. Each entry pairs an uppercase key with a ToolCategory, a name and a
 * description taken from generated string resources, and an emoji.
 */
package app.ui;

import java.util.List;

import kotlin.collections.CollectionsKt;

import garvozo.composeapp.generated.resources.Res;
import garvozo.composeapp.generated.resources.String8_commonMainKt;

/**
 * Catalog of built-in document templates, organized by category.
 */
public final class TemplateCatalog {
    /**
     * Entries are grouped by category in this order: two GENERAL, four SOFTWARE_DEVELOPMENT, then
     * one MANAGEMENT. Any caller that walks the list sees them in this declared order.
     */
    private static final List<DocumentTemplate> templates = CollectionsKt.listOf(new DocumentTemplate[]{new DocumentTemplate("EMAIL", ToolCategory.GENERAL, String8_commonMainKt.getTemplate_email_name(Res.string.INSTANCE), String8_commonMainKt.getTemplate_email_desc(Res.string.INSTANCE), "📧"), new DocumentTemplate("MINUTES", ToolCategory.GENERAL, String8_commonMainKt.getTemplate_minutes_name(Res.string.INSTANCE), String8_commonMainKt.getTemplate_minutes_desc(Res.string.INSTANCE), "📋"), new DocumentTemplate("AI_CONTEXT", ToolCategory.SOFTWARE_DEVELOPMENT, String8_commonMainKt.getTemplate_ai_context_name(Res.string.INSTANCE), String8_commonMainKt.getTemplate_ai_context_desc(Res.string.INSTANCE), "🤖"), new DocumentTemplate("PRD", ToolCategory.SOFTWARE_DEVELOPMENT, String8_commonMainKt.getTemplate_prd_name(Res.string.INSTANCE), String8_commonMainKt.getTemplate_prd_desc(Res.string.INSTANCE), "📝"), new DocumentTemplate("SPRINT_PLANNING", ToolCategory.SOFTWARE_DEVELOPMENT, String8_commonMainKt.getTemplate_sprint_planning_name(Res.string.INSTANCE), String8_commonMainKt.getTemplate_sprint_planning_desc(Res.string.INSTANCE), "🏃"), new DocumentTemplate("ADR", ToolCategory.SOFTWARE_DEVELOPMENT, String8_commonMainKt.getTemplate_adr_name(Res.string.INSTANCE), String8_commonMainKt.getTemplate_adr_desc(Res.string.INSTANCE), "📐"), new DocumentTemplate("STATUS_REPORT", ToolCategory.MANAGEMENT, String8_commonMainKt.getTemplate_status_report_name(Res.string.INSTANCE), String8_commonMainKt.getTemplate_status_report_desc(Res.string.INSTANCE), "📈")});

    /**
     * Returns the shared list instance itself, not a new list per call.
     */
    public static final List<DocumentTemplate> getTemplates() {
        return templates;
    }
}

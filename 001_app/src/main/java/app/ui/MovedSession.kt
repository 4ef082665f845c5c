/*
 * Pairs a summary id with the id and name of its destination workspace.
 */
package app.ui

data class MovedSession(
    val summaryId: String,
    val toWorkspaceId: String,
    val toWorkspaceName: String
)

package ai.garvozo

import kotlinx.serialization.Serializable

/**
 * A workspace as the server lists it; isDefault may be absent and then reads false.
 */
@Serializable
data class WorkspaceDto(
    val id: String,
    val name: String,
    val color: String? = null,
    val isDefault: Boolean = false,
)

/** Body of POST /workspaces; a null colorHex is sent as null. */
@Serializable
data class CreateWorkspaceRequest(
    val name: String,
    val colorHex: String?,
)

/** Body of PATCH /workspaces/{id}; both fields are sent as given, null included. */
@Serializable
data class UpdateWorkspaceRequest(
    val name: String?,
    val colorHex: String?,
)

/** Body of PATCH /summary/{sessionId}/workspace. */
@Serializable
data class MoveSessionRequest(
    val workspaceId: String,
)

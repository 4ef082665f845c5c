package ai.garvozo.auth2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Plan tier, serialized under the name `ai.garvozo.auth.PlanType`.
 */
@Serializable
@SerialName("ai.garvozo.auth.PlanType")
enum class PlanType {
    /**
     * Constants serialize by name; renaming one breaks decoding of existing values.
     */
    FREE,
    LITE,
    PRO,
    TEAM,
    /** An account without a sign-in of its own; it cannot send recordings to the account. */
    GUEST,
}

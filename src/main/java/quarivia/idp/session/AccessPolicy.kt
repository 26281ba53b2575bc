package quarivia.idp.session

import kotlinx.serialization.Serializable

/**
 * Represents a single AccessPolicy record.
 *
 * @property spaceId Space this policy applies to.
 * @property readLevel Level required to read.
 * @property writeLevel Level required to write.
 */
@Serializable
data class AccessPolicy(
    val spaceId: Int,
    val readLevel: Int,
    val writeLevel: Int,
)

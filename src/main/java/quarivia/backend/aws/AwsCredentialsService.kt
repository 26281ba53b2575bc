/*
 * Holds the object-storage connection settings that the user-management backend hands out, and
 * caches them for the life of the process.
 */
package quarivia.backend.aws

import kotlinx.serialization.Serializable
import quarivia.core.user.backend.UserMgmtBackendRpcClient

@Serializable
data class AwsCredentials(
    val accessKeyId: String,
    val secretAccessKey: String,
    val region: String,
    val endpoint: String,
    val bucket: String
)

class AwsCredentialsService(
    private val userMgmtBackend: UserMgmtBackendRpcClient
) {
    private var credentials: AwsCredentials? = null

    /**
     * The first call fetches the settings over RPC and keeps the result. A failed fetch stores
     * nothing, so the next call tries again.
     */
    suspend fun getCredentials(): AwsCredentials =
        credentials ?: userMgmtBackend.getAwsCredentials().also { credentials = it }
}

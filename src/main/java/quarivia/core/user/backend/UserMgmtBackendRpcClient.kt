/*
 * Calls the user-management RPC methods and decodes their JSON answers.
 */
package quarivia.core.user.backend

import kotlinx.serialization.json.Json
import quarivia.backend.aws.AwsCredentials
import quarivia.core.util.rpc.RpcService
import quarivia.idp.session.Session

class UserMgmtBackendRpcClient(
    private val rpcService: RpcService
) {
    suspend fun login(login: String, seed: String): Session = Json.decodeFromString(
        rpcService.call("user/login", Json.encodeToString(mapOf("login" to login, "seed" to seed)), authenticated = false)
    )

    suspend fun getAwsCredentials(): AwsCredentials = Json.decodeFromString(rpcService.call("user/awsCredentials", "{}"))
}

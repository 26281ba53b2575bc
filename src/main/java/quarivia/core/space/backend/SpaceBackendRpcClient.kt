/*
 * Implements the space backend by sending JSON bodies to named RPC methods and decoding the JSON
 * answers into the shared model types.
 */
package quarivia.core.space.backend

import kotlinx.serialization.json.*
import quarivia.core.space.backend.api.*
import quarivia.core.space.backend.api.integration.*
import quarivia.core.space.model.*
import quarivia.core.util.rpc.RpcService

class SpaceBackendRpcClient(
    private val rpcService: RpcService
) : SpaceBackend {
    override suspend fun getOrCreate(request: SpaceGetOrCreateRequest): SpaceGetOrCreateResponse =
        Json.decodeFromString(rpcService.call("space/getOrCreate", request.toJson()))

    override suspend fun putDirectory(spaceId: Int, path: String): DirectoryMetadata =
        Json.decodeFromString(rpcService.call("space/putDirectory", """{"spaceId":$spaceId,"path":${JsonPrimitive(path)}}"""))

    override suspend fun putFile(file: FileMetadata) {
        // Any answer body is discarded; only an exception from the RPC service signals failure.
        rpcService.call("space/putFile", Json.encodeToString(file))
    }

    override suspend fun list(spaceId: Int): SpaceListing =
        Json.decodeFromString(rpcService.call("space/list", """{"spaceId":$spaceId}"""))

    override suspend fun getSpaceLimits(): SpaceLimits = Json.decodeFromString(rpcService.call("space/limits", "{}"))
}

/*
 * Defines the space backend contract and the serializable space and listing types it returns. A
 * listing carries all directories and files of a space in one answer.
 */
package quarivia.core.space.backend.api

import kotlinx.serialization.Serializable
import quarivia.core.space.backend.api.integration.*
import quarivia.core.space.model.*

@Serializable
data class Space(val id: Int, val name: String)

@Serializable
data class SpaceListing(val dirs: List<DirectoryMetadata>, val files: List<FileMetadata>)

interface SpaceBackend {
    suspend fun getOrCreate(request: SpaceGetOrCreateRequest): SpaceGetOrCreateResponse

    suspend fun putDirectory(spaceId: Int, path: String): DirectoryMetadata

    suspend fun putFile(file: FileMetadata)

    suspend fun list(spaceId: Int): SpaceListing

    suspend fun getSpaceLimits(): SpaceLimits
}

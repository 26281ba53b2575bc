/*
 * Declares a per-space store for directory, file and last-fetched space metadata, looked up by
 * space id and content hash. storeMetadata saves a whole listing in one call.
 */
package quarivia.core.space.frontend.metadata.cache

import quarivia.core.space.backend.api.Space
import quarivia.core.space.model.*

interface MetadataCache {
    suspend fun clear()

    suspend fun deleteAllOfSpace(spaceId: Int)

    suspend fun getDirectoryOrNull(spaceId: Int, hash: String): DirectoryMetadata?

    suspend fun getFileOrNull(spaceId: Int, hash: String): FileMetadata?

    suspend fun getLastFetchedSpaceOrNull(spaceId: Int): Space?

    suspend fun setLastFetchedSpace(space: Space)

    suspend fun removeLastFetchedSpace(spaceId: Int)

    suspend fun storeMetadata(spaceId: Int, dirs: List<DirectoryMetadata>, files: List<FileMetadata>)
}

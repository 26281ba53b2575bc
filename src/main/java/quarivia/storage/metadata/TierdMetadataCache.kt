/*
 * Presents two MetadataCache instances as one. Reads try the volatile store first and fall back to
 * the persistent one. Last-fetched space records live only in the persistent store. Writes are
 * split item by item according to the authorizer's persistence checks.
 */
package quarivia.storage.metadata

import quarivia.core.space.backend.api.Space
import quarivia.core.space.frontend.metadata.cache.MetadataCache
import quarivia.core.space.model.DirectoryMetadata
import quarivia.core.space.model.FileMetadata
import quarivia.idp.authorizer.Authorizer

class TierdMetadataCache(
    private val volatileStore: MetadataCache,
    private val persistentStore: MetadataCache,
    private val getAuthorizer: suspend () -> Authorizer
) : MetadataCache {

    override suspend fun clear() {
        volatileStore.clear()
        persistentStore.clear()
    }

    override suspend fun deleteAllOfSpace(spaceId: Int) {
        volatileStore.deleteAllOfSpace(spaceId)
        persistentStore.deleteAllOfSpace(spaceId)
    }

    /**
     * A volatile hit wins, so a stale persistent copy of the same hash is hidden. The persistent
     * store is queried only when the volatile lookup returns null.
     */
    override suspend fun getDirectoryOrNull(
        spaceId: Int,
        hash: String
    ): DirectoryMetadata? = volatileStore.getDirectoryOrNull(spaceId, hash) ?: persistentStore.getDirectoryOrNull(spaceId, hash)

    override suspend fun getFileOrNull(
        spaceId: Int,
        hash: String
    ): FileMetadata? = volatileStore.getFileOrNull(spaceId, hash) ?: persistentStore.getFileOrNull(spaceId, hash)

    /**
     * Never checks the volatile store, so these records survive whatever clears only that tier.
     */
    override suspend fun getLastFetchedSpaceOrNull(spaceId: Int): Space? = persistentStore.getLastFetchedSpaceOrNull(spaceId)

    override suspend fun setLastFetchedSpace(space: Space) = persistentStore.setLastFetchedSpace(space)

    override suspend fun removeLastFetchedSpace(spaceId: Int) = persistentStore.removeLastFetchedSpace(spaceId)

    override suspend fun storeMetadata(
        spaceId: Int,
        dirs: List<DirectoryMetadata>,
        files: List<FileMetadata>
    ) {
        // Resolved once per call, so every item in the batch is judged by the same authorizer.
        val authorizer = getAuthorizer()
        val volatileDirs = mutableListOf<DirectoryMetadata>()
        val volatileFiles = mutableListOf<FileMetadata>()
        val persistentDirs = mutableListOf<DirectoryMetadata>()
        val persistentFiles = mutableListOf<FileMetadata>()

        // Sort into volatile and persistent storage
        files.forEach {
            // The whole dirs batch is passed, so a file's decision can depend on directories
            // stored alongside it.
            if (authorizer.isFilePersistenceAllowed(it, dirs)) {
                persistentFiles += it
            } else {
                volatileFiles += it
            }
        }
        dirs.forEach {
            if (authorizer.isDirectoryPersistenceAllowed(it, dirs)) {
                persistentDirs += it
            } else {
                volatileDirs += it
            }
        }
        // Store metadata
        volatileStore.storeMetadata(spaceId, volatileDirs, volatileFiles)
        // Each item goes to exactly one store. Both stores are called even when their lists are
        // empty.
        persistentStore.storeMetadata(spaceId, persistentDirs, persistentFiles)
    }
}

/*
 * Provides space operations on top of the metadata and content backends. File content is keyed as
 * spaceId/sha256hex, so identical bytes within a space share one stored object. A transaction
 * binds a space id and routes every call through the service's backends and cache.
 */
package quarivia.core.space.frontend

import java.security.MessageDigest
import quarivia.core.space.backend.api.*
import quarivia.core.space.backend.api.integration.SpaceGetOrCreateRequest
import quarivia.core.space.content.SpaceContentBackend
import quarivia.core.space.frontend.metadata.cache.MetadataCache
import quarivia.core.space.frontend.path.DirectoryPath
import quarivia.core.space.model.*

fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

class SpaceFrontendService(
    internal val spaceBackend: SpaceBackend,
    internal val contentBackend: SpaceContentBackend,
    internal val metadataCache: MetadataCache
) {
    suspend fun getOrCreateSpace(name: String): Space = spaceBackend.getOrCreate(SpaceGetOrCreateRequest(name)).space

    fun startTransaction(spaceId: Int) = SpaceTransaction(spaceId, this)
}

class SpaceTransaction(private val spaceId: Int, private val service: SpaceFrontendService) {
    suspend fun putDirectory(path: DirectoryPath): DirectoryMetadata = service.spaceBackend.putDirectory(spaceId, path.toString())

    suspend fun listFiles(): List<FileMetadata> {
        val listing = service.spaceBackend.list(spaceId)
        // Listing refreshes the cache. putFile later consults the cache to skip uploading content
        // that is already known.
        service.metadataCache.storeMetadata(spaceId, listing.dirs, listing.files)
        return listing.files
    }

    suspend fun putFile(path: String, bytes: ByteArray): FileMetadata {
        val file = FileMetadata(spaceId, sha256Hex(bytes), path, bytes.size.toLong())
        // Content is uploaded only when its hash is unknown to the cache. Metadata is always sent,
        // so a new path with known bytes is still registered.
        if (service.metadataCache.getFileOrNull(spaceId, file.hash) == null) {
            service.contentBackend.put("$spaceId/${file.hash}", bytes)
        }
        service.spaceBackend.putFile(file)
        return file
    }

    suspend fun readFile(file: FileMetadata): ByteArray = service.contentBackend.get("${file.spaceId}/${file.hash}")
}

/*
 * Keeps metadata as JSON rows in the metadata table, keyed by space id plus a string key:
 * dir/hash, file/hash, or space for the last fetched space. Writes use INSERT OR REPLACE on the
 * (space_id, key) primary key, so a repeated key overwrites the earlier entry.
 */
package quarivia.storage.metadata

import kotlinx.serialization.json.Json
import quarivia.context.Database
import quarivia.core.space.backend.api.Space
import quarivia.core.space.frontend.metadata.cache.MetadataCache
import quarivia.core.space.model.*

class DbMetadataCache(
    private val db: Database
) : MetadataCache {
    // Inline and reified so that the serializer for T is resolved at each call site.
    private inline fun <reified T> put(spaceId: Int, key: String, item: T) =
        db.execute("INSERT OR REPLACE INTO metadata VALUES (?, ?, ?)", spaceId, key, Json.encodeToString(item))

    private inline fun <reified T> get(spaceId: Int, key: String): T? =
        db.query("SELECT json FROM metadata WHERE space_id = ? AND key = ?", spaceId, key) { Json.decodeFromString<T>(it.getString(1)) }
            .firstOrNull()

    override suspend fun clear() = db.execute("DELETE FROM metadata")

    override suspend fun deleteAllOfSpace(spaceId: Int) = db.execute("DELETE FROM metadata WHERE space_id = ?", spaceId)

    override suspend fun getDirectoryOrNull(spaceId: Int, hash: String): DirectoryMetadata? = get(spaceId, "dir/$hash")

    override suspend fun getFileOrNull(spaceId: Int, hash: String): FileMetadata? = get(spaceId, "file/$hash")

    override suspend fun getLastFetchedSpaceOrNull(spaceId: Int): Space? = get(spaceId, "space")

    override suspend fun setLastFetchedSpace(space: Space) = put(space.id, "space", space)

    override suspend fun removeLastFetchedSpace(spaceId: Int) =
        db.execute("DELETE FROM metadata WHERE space_id = ? AND key = ?", spaceId, "space")

    // Two paths with the same content hash share one file key, so only the last one stored
    // survives.
    override suspend fun storeMetadata(spaceId: Int, dirs: List<DirectoryMetadata>, files: List<FileMetadata>) {
        dirs.forEach { put(spaceId, "dir/${it.hash}", it) }
        files.forEach { put(spaceId, "file/${it.hash}", it) }
    }
}

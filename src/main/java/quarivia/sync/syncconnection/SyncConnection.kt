/*
 * Stores connections between a local folder and a folder of a space in the sync_connection table,
 * and lists them ordered by id.
 */
package quarivia.sync.syncconnection

import java.nio.file.*
import quarivia.context.Database
import quarivia.core.space.frontend.SpaceFrontendService

data class SyncConnection(val id: Int, val localDir: Path, val spaceId: Int, val spaceDir: String)

class SyncConnectionManager(
    private val db: Database,
    val spaceFrontendService: SpaceFrontendService
) {
    suspend fun list(): List<SyncConnection> =
        db.query("SELECT * FROM sync_connection ORDER BY id") {
            // Columns are read by position, matching the table order id, local_dir, space_id,
            // space_dir.
            SyncConnection(it.getInt(1), Path.of(it.getString(2)), it.getInt(3), it.getString(4))
        }

    suspend fun add(localDir: Path, spaceName: String, spaceDir: String): SyncConnection {
        val space = spaceFrontendService.getOrCreateSpace(spaceName)
        val dir = putSpaceDirectory(space.id, spaceDir)
        val localPath = Files.createDirectories(localDir).toAbsolutePath()
        db.execute("INSERT INTO sync_connection VALUES (NULL, ?, ?, ?)", localPath.toString(), space.id, dir.path)
        // Re-reads the table and returns the row with the highest id as the new connection.
        return list().last()
    }
}

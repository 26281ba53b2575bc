/*
 * Puts a directory into a space by opening a transaction, reading the raw string as a legacy
 * DirectoryPath, and returning putDirectory's metadata.
 */
package quarivia.sync.syncconnection

import quarivia.core.space.frontend.SpaceTransaction
import quarivia.core.space.frontend.path.DirectoryPath
import quarivia.core.space.model.DirectoryMetadata

internal suspend fun SyncConnectionManager.putSpaceDirectory(
    spaceId: Int,
    spaceDir: String
): DirectoryMetadata {
    val tx: SpaceTransaction = spaceFrontendService.startTransaction(spaceId)
    val path = DirectoryPath.legacy(spaceDir)
    return tx.putDirectory(path)
}

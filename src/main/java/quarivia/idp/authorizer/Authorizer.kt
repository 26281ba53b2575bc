/*
 * Allows files and directories to persist only when a policy for their space has a read level at
 * most the public level. The directory list is not consulted.
 */
package quarivia.idp.authorizer

import quarivia.core.space.backend.authorizer.AccessLevel
import quarivia.core.space.model.*
import quarivia.idp.session.AccessPolicy

class Authorizer(
    private val accessPolicies: List<AccessPolicy>
) {
    fun isFilePersistenceAllowed(file: FileMetadata, dirs: List<DirectoryMetadata>) = isPublic(file.spaceId)

    fun isDirectoryPersistenceAllowed(dir: DirectoryMetadata, dirs: List<DirectoryMetadata>) = isPublic(dir.spaceId)

    private fun isPublic(spaceId: Int) =
        accessPolicies.any { it.spaceId == spaceId && it.readLevel <= AccessLevel.PUBLIC.level }
}

/*
 * Defines serializable space metadata. SpaceLimits.default caps files at 100 × 1024 × 1024 =
 * 104,857,600 bytes.
 */
package quarivia.core.space.model

import kotlinx.serialization.Serializable

@Serializable
data class DirectoryMetadata(val spaceId: Int, val hash: String, val path: String)

@Serializable
data class FileMetadata(val spaceId: Int, val hash: String, val path: String, val size: Long)

@Serializable
data class SpaceLimits(val maxFileSize: Long) {
    companion object {
        val default = SpaceLimits(100L * 1024 * 1024)
    }
}

/*
 * Declares byte storage addressed by string keys, used here for file content.
 */
package quarivia.core.space.content

interface SpaceContentBackend {
    suspend fun put(key: String, data: ByteArray)

    suspend fun get(key: String): ByteArray
}

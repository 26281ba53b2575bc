/*
 * Holds a directory path as segments. legacy drops empty segments, so "/a//b/" renders as "/a/b"
 * and an empty path renders as "/".
 */
package quarivia.core.space.frontend.path

class DirectoryPath(val segments: List<String>) {
    override fun toString(): String = segments.joinToString("/", prefix = "/")

    companion object {
        fun legacy(path: String) = DirectoryPath(path.split('/').filter { it.isNotEmpty() })
    }
}

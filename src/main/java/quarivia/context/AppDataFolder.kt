/*
 * Wraps the app data directory and creates it, with any missing parents, when constructed.
 */
package quarivia.context

import java.nio.file.*

class AppDataFolder(val dir: Path) {
    init {
        Files.createDirectories(dir)
    }
}
